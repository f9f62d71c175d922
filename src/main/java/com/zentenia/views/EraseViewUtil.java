/*
 * Flood-fills from a seed pixel, clearing to transparent every pixel reachable through 4-connected
 * neighbours whose red, green and blue each lie within 75% to 125% of the seed's. It works on a
 * fresh ARGB_8888 copy and drives the fill with a queue, so it visits pixels breadth first without
 * recursion.
 */
package com.zentenia.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import java.util.LinkedList;

public class EraseViewUtil {
	public static Bitmap getAutoErasedBitmap(Bitmap bmp, int x, int y) {
		Bitmap b;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// An out-of-range seed returns the input bitmap itself, unchanged.
		if (inRange(x, 0, w) && inRange(y, 0, h)) {
			b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			canvas.drawBitmap(bmp, 0, 0, null);
			int pixel = b.getPixel(x, y);
			short r = (short)((pixel >> 16) & 0xff);
			short g = (short)((pixel >> 8) & 0xff);
			short bl = (short)((pixel) & 0xff);
			// Bounds per channel: a seed red of 200 allows 150 to 250, while a channel of 0 allows
			// only 0. Alpha is not compared.
			short r1 = (short)(r*0.75);
			short r2 = (short)(r*1.25);
			short g1 = (short)(g*0.75);
			short g2 = (short)(g*1.25);
			short b1 = (short)(bl*0.75);
			short b2 = (short)(bl*1.25);
			LinkedList<Point> queue = new LinkedList<Point>();
			queue.add(new Point(x, y));
			do {
				Point node = queue.poll();
				b.setPixel(node.x, node.y, Color.TRANSPARENT);
				int nx = node.x - 1;
				int ny = node.y;
				Log.d("Erase", "queue.size = " +queue.size() +" % = "+queue.size()*100/(w*h));
				// Marking a pixel transparent when it is queued, and skipping transparent ones,
				// keeps each pixel from being queued twice.
				if (inRange(nx, 0, w) && b.getPixel(nx, ny) != Color.TRANSPARENT) {
					if (inRange(b.getPixel(nx, ny), r1, r2, g1, g2, b1, b2)) {
						b.setPixel(nx, ny, Color.TRANSPARENT);
						queue.add(new Point(nx, ny));
					}
				}
				nx = node.x + 1;
				ny = node.y;
				if (inRange(nx, 0, w) && b.getPixel(nx, ny) != Color.TRANSPARENT) {
					if (inRange(b.getPixel(nx, ny), r1, r2, g1, g2, b1, b2)) {
						b.setPixel(nx, ny, Color.TRANSPARENT);
						queue.add(new Point(nx, ny));
					}
				}
				nx = node.x;
				ny = node.y - 1;
				if (inRange(ny, 0, h) && b.getPixel(nx, ny) != Color.TRANSPARENT) {
					if (inRange(b.getPixel(nx, ny), r1, r2, g1, g2, b1, b2)) {
						b.setPixel(nx, ny, Color.TRANSPARENT);
						queue.add(new Point(nx, ny));
					}
				}
				nx = node.x;
				ny = node.y + 1;
				if (inRange(ny, 0, h) && b.getPixel(nx, ny) != Color.TRANSPARENT) {
					if (inRange(b.getPixel(nx, ny), r1, r2, g1, g2, b1, b2)) {
						b.setPixel(nx, ny, Color.TRANSPARENT);
						queue.add(new Point(nx, ny));
					}
				}
			} while (!queue.isEmpty());
		}
		else {
			b = bmp;
		}
		return b;

	}
	
	/**
	 * Inclusive on both ends; an upper bound above 255 caps nothing.
	 */
	private static boolean inRange(int c, short r1, short r2, short g1, short g2, short b1, short b2) {
		short r = (short)((c >> 16) & 0xff);
		short g = (short)((c >> 8) & 0xff);
		short b = (short)(c & 0xff);
		return (r1 <= r && r2 >= r && g1 <= g && g2 >= g && b1 <= b && b2 >= b);
	}
	
	/**
	 * Half-open: true for r1 <= c < r2.
	 */
	private static boolean inRange(int c, int r1, int r2) {
		return (c >= r1 && c < r2);
	}

}
