/*
 * Fills the grid with item views and gives each view a click handler that calls one shared
 * listener.
 */
package com.zentenia.panels.fragment.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.zentenia.panels.LauncherItemView;

import java.util.List;

/**
 * The grid of items; a click reports the item's file, the item and its lock.
 */
public class GridPagerPanel extends GridLayout {

	public interface OnGridItemClickListener {
		void onClick(String buttonName, LauncherItemView item, boolean lock);
	}

	public GridPagerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<LauncherItemView> items, final OnGridItemClickListener listener) {
		// Clearing first makes each call replace the grid's items instead of appending to them.
		removeAllViews();
		for (final LauncherItemView item : items) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lock flag is read when the click happens, so a later change to
					// item.locked shows up in the report.
					listener.onClick(item.getFileName(), item, item.locked);
				}
			});
			addView(item, new LayoutParams());
		}
	}
}
