package com.zentenia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public class ImageProcessing {

	/** The box {left, top, right, bottom} of the image's transparent hole, the whole image where there is none. */
	public static double[] defineHole(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int left = w, top = h, right = 0, bottom = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Color.alpha(pixels[y * w + x]) < 128) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
				}
			}
		}
		if (right == 0)
			return new double[] { 0, 0, w, h };
		return new double[] { left, top, right, bottom };
	}
}
