/*
 * Static helpers for direct byte buffers and for merging one image's colours with another's alpha.
 * restoreColor and addAlphaChannel both go through mergeAlpha, which writes the result as a PNG.
 */
package com.zentenia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AllocationMemory {

	public static Object allocNativeBufferWithoutGlobal(int size) {
		return ByteBuffer.allocateDirect(size);
	}

	/**
	 * clear only resets the position and limit; the buffer's memory is not freed here.
	 */
	public static void freeNativeBufferWithoutGlobal(ByteBuffer buffer) {
		((Buffer) buffer).clear();
	}

	/** Puts the original photo's colours back under the erased image, keeping its alpha. */
	public static void restoreColor(String originalPath, String erasedPath) {
		// Output goes to erasedPath itself, so the erased file is overwritten.
		mergeAlpha(originalPath, erasedPath, erasedPath);
	}

	/** Writes outPng: the jpg's colours with alphaPng's alpha. */
	public static void addAlphaChannel(String jpg, String alphaPng, String maskPng, String outPng) {
		mergeAlpha(jpg, alphaPng, outPng);
	}

	private static void mergeAlpha(String colorPath, String alphaPath, String outPath) {
		Bitmap color = BitmapFactory.decodeFile(colorPath);
		Bitmap alpha = BitmapFactory.decodeFile(alphaPath);
		// Size comes from the alpha image; the colour image must be at least as large, or
		// getPixels throws.
		int w = alpha.getWidth();
		int h = alpha.getHeight();
		int[] colors = new int[w * h];
		int[] alphas = new int[w * h];
		color.getPixels(colors, 0, w, 0, 0, w, h);
		alpha.getPixels(alphas, 0, w, 0, 0, w, h);
		for (int i = 0; i < colors.length; i++)
			colors[i] = (alphas[i] & 0xff000000) | (colors[i] & 0x00ffffff);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(colors, 0, w, 0, 0, w, h);
		try {
			FileOutputStream os = new FileOutputStream(outPath);
			out.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (IOException e) {
			Log.e("AllocationMemory", "write " + outPath, e);
		}
	}
}
