package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the tests share: waiting for background work, and pictures made for a run. */
class TestSupport {

	/** Runs the main looper until condition holds, while background tasks go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** A PNG of w x h in background, with a rectangle of subject from (x, y) to (x2, y2). */
	static File picture(File file, int w, int h, int background, int subject, int x, int y, int x2, int y2) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(background);
		Paint paint = new Paint();
		paint.setColor(subject);
		canvas.drawRect(x, y, x2, y2, paint);
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return file;
	}

	static void assertColor(int expected, int actual, int tolerance) {
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance
						&& Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
						&& Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
	}
}
