package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class Filter {

	/** The picture that this filter makes of src. */
	public abstract Bitmap apply(Context context, Bitmap src);
}
