/*
 * Runs an ordered chain of Filters, each fed the previous one's output; with no filters set, the
 * source bitmap comes back unchanged.
 */
package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;

public class Preset {
	private Filter[] filters = new Filter[0];

	public void setFilters(Filter[] filters) {
		this.filters = filters;
	}

	public Bitmap apply(Context context, Bitmap src) {
		for (Filter filter : filters)
			src = filter.apply(context, src);
		return src;
	}
}
