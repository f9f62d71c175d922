package com.zentenia.panels;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A grid item: the thumbnail of its file, locked while it has product ids to buy.
 */
public class LauncherItemView extends ImageView {
	public boolean locked;
	private String fileName;
	private ArrayList<String> productIds;

	public LauncherItemView(Context context, String fileName, ArrayList<String> productIds) {
		super(context);
		this.fileName = fileName;
		this.productIds = productIds;
		locked = !productIds.isEmpty();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		setImageBitmap(BitmapFactory.decodeFile(fileName, options));
	}

	public String getFileName() {
		return fileName;
	}

	public ArrayList<String> getProductIds() {
		return productIds;
	}
}
