/*
 * Stand-in for android.graphics.YuvImage's native JPEG encoder, which Robolectric lacks
 * (compressToJpeg returns false there): converts the NV21 data to ARGB in Java and writes it
 * with Bitmap.compress.
 */
package com.zentenia.app_photoeditor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * A Robolectric shadow of YuvImage that replaces only compressToJpeg with an NV21 to ARGB
 * conversion in Java, so preview frames can be saved as JPEG in tests.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	private YuvImage realYuvImage;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		byte[] nv21 = realYuvImage.getYuvData();
		int width = realYuvImage.getWidth();
		int height = realYuvImage.getHeight();
		int[] argb = new int[rectangle.width() * rectangle.height()];
		for (int y = rectangle.top; y < rectangle.bottom; y++) {
			for (int x = rectangle.left; x < rectangle.right; x++) {
				// Video-range luma starts at 16, so it is offset before being scaled by 1.164.
				int luma = (nv21[y * width + x] & 0xff) - 16;
				// Each V and U pair serves a 2 x 2 block: chroma row y / 2 and the pair starting
				// at (x / 2) x 2, with V first and U second.
				int uv = width * height + (y / 2) * width + (x / 2) * 2;
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(1.164 * luma + 1.596 * v);
				// BT.601 coefficients; for Y 81, V 181, U 110, green is 75.66 - 43.09 + 7.04,
				// about 39.6, rounded to 40.
				int g = clamp(1.164 * luma - 0.813 * v - 0.391 * u);
				int b = clamp(1.164 * luma + 2.018 * u);
				argb[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(double value) {
		// Rounds to the nearest integer and bounds it to 0..255; luma 235 alone gives 1.164 x 219,
		// about 254.9, which becomes 255.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
