package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the tests share: waiting for background work, and pictures made for a run. */
public class TestSupport {

	/** Runs the main looper until condition holds, while background tasks go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop runs at most 3000 rounds of 10 ms, about 30 seconds, before the final check
		// fails.
		for (int i = 0; i < 3000 && !condition.call(); i++) {
			// Runs what background tasks posted to the main thread, such as their result
			// callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** A PNG of w x h in background, with a rectangle of subject from (x, y) to (x2, y2). */
	public static File picture(File file, int w, int h, int background, int subject, int x, int y, int x2, int y2) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(background);
		Paint paint = new Paint();
		paint.setColor(subject);
		// SRC replaces pixels, alpha included, so a transparent subject cuts a hole. The default
		// mode would leave the background showing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// Right and bottom are exclusive. 0, 0, 0, 0 draws nothing and gives a plain picture.
		canvas.drawRect(x, y, x2, y2, paint);
		FileOutputStream os = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return file;
	}

	/** Opens screen with the picture at path, as the screen before it does. */
	static <T extends Activity> T open(Class<T> screen, String path, boolean fromCamera) {
		Intent intent = new Intent().putExtra("uris", new Uri[] { Uri.fromFile(new File(path)) })
				.putExtra("start_from_camera", fromCamera);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Each channel, alpha included, may differ by up to tolerance.
	 */
	public static void assertColor(int expected, int actual, int tolerance) {
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance
						&& Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
						&& Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
	}
}
