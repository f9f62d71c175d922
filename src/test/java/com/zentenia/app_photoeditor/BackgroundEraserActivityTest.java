/*
 * Drives the background-erasing screens on a 40 x 40 green picture with a red square, rewritten
 * before each test. Each test opens a screen with the picture's URI, touches its erase view and
 * clicks save or back. It then reads the saved PNG or the view's bitmap, and builds the next
 * screen from the intent the last one started.
 */
package com.zentenia.app_photoeditor;

import static com.zentenia.app_photoeditor.TestSupport.open;
import static com.zentenia.app_photoeditor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.rotepinc.back.pro.R;
import com.zentenia.views.EraseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundEraserActivityTest {
	private static final int GREEN = Color.rgb(0, 200, 0);
	private static final int RED = Color.rgb(200, 0, 0);
	private File photo;

	@Before
	public void makePhoto() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// drawRect leaves out its right and bottom edges, so red covers pixels 10 to 29 on each
		// axis inside a 10-pixel green border.
		photo = TestSupport.picture(new File(dir, "photo.png"), 40, 40, GREEN, RED, 10, 10, 30, 30);
	}

	/** Draws the view, as the screen does, then drags through points given in picture pixels. */
	private static void drag(View view, float... points) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// Read only after the draw above, and used to turn picture pixels into view pixels.
		float scale = ReflectionHelpers.getField(view, "scale");
		// Scales the caller's array in place: with a scale of 2, picture point (8, 8) becomes view
		// point (16, 16).
		for (int i = 0; i < points.length; i++)
			points[i] *= scale;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
		for (int i = 2; i < points.length; i += 2)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		// ACTION_UP goes at the first point, which the closed loops passed here also end on.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, points[0], points[1], 0));
	}

	private static int pixel(String path, int x, int y) {
		return BitmapFactory.decodeFile(path).getPixel(x, y);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen can be followed
	 * once; rebuilding the screen from that same intent passes its extras on.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void cutOutThenEraseByHandThenOpenTheEditor() throws Exception {
		BackgroundEraserActivity eraser = open(BackgroundEraserActivity.class, photo.getPath(), true);
		// A closed loop around the red square with a two-pixel margin; after saving, a corner
		// outside it is transparent and the centre is still red.
		drag(eraser.findViewById(R.id.eraser_image), 8, 8, 32, 8, 32, 32, 8, 32, 8, 8);
		eraser.findViewById(R.id.imgSaveHdr).performClick();
		String erase = eraser.getProcessedFileName();
		assertTrue(erase.endsWith("/erase.png"));
		assertEquals(0, Color.alpha(pixel(erase, 2, 2)));
		assertEquals(RED, pixel(erase, 20, 20));

		final BackgroundManualEraserActivity manual = next(eraser, BackgroundManualEraserActivity.class);
		((SeekBar) manual.findViewById(R.id.sbStrokeWidth)).setProgress(48);
		// A stroke along row 20 from x 14 to 26, at the width set by progress 48, clears (20, 18),
		// two pixels off the line, but leaves (20, 13), seven pixels off, red.
		drag(manual.findViewById(R.id.eraser_image), 14, 20, 20, 20, 26, 20);
		manual.findViewById(R.id.imgSaveHdr).performClick();
		// Saving here finishes in the background behind a progress dialog, so the test polls for
		// the next screen's intent instead of checking at once.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		waitFor(() -> shadowOf(manual).peekNextStartedActivity() != null);
		String result = manual.getProcessedFileName();
		assertTrue(result.endsWith("/erase_manual.png"));
		assertEquals(0, Color.alpha(pixel(result, 20, 18)));
		assertEquals(0, Color.alpha(pixel(result, 2, 2)));
		assertEquals(RED, pixel(result, 20, 13));
		ChooseProcessingActivity editor = next(manual, ChooseProcessingActivity.class);
		assertEquals(result, editor.originalFileNames.get(0));
	}

	@Test
	public void autoModeClearsTheTappedArea() throws Exception {
		BackgroundEraserActivity eraser = open(BackgroundEraserActivity.class, photo.getPath(), true);
		final EraseView view = (EraseView) eraser.findViewById(R.id.eraser_image);
		// In auto mode a single touch starts the clearing; its coordinates are view pixels, not
		// scaled like those in drag, near the view's top-left corner.
		view.setMode(EraseView.MODE_AUTO);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		final ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		// The far corner, joined to the tap only through the green border, is cleared, while the
		// red square's centre is not.
		assertEquals(0, Color.alpha(view.getImageBitmap().getPixel(38, 38)));
		assertEquals(RED, view.getImageBitmap().getPixel(20, 20));
	}

	@Test
	public void backButtonsReloadAndReturn() throws Exception {
		// Opened as not coming from the camera, so the back key later leads to the screen from
		// SplashActivity.getHomeScreenClass.
		BackgroundEraserActivity eraser = open(BackgroundEraserActivity.class, photo.getPath(), false);
		EraseView view = (EraseView) eraser.findViewById(R.id.eraser_image);
		drag(view, 8, 8, 32, 8, 32, 32, 8, 32, 8, 8);
		// btnBack undoes the cut-out, so the corner it had cleared is green again.
		eraser.findViewById(R.id.btnBack).performClick();
		assertEquals(GREEN, view.getImageBitmap().getPixel(2, 2));
		eraser.onBackPressed();
		assertEquals(SplashActivity.getHomeScreenClass(eraser).getName(),
				shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());

		// Replaces the eraser's result file with a blue picture that is red only at (0, 0), so any
		// screen that loads it can be told apart from the original photo.
		String erase = TestSupport.picture(new File(eraser.getProcessedFileName()), 40, 40, Color.BLUE, RED, 0, 0, 1, 1).getPath();
		BackgroundManualEraserActivity manual = open(BackgroundManualEraserActivity.class, erase, true);
		view = (EraseView) manual.findViewById(R.id.eraser_image);
		drag(view, 14, 20, 26, 20);
		manual.findViewById(R.id.btnBack).performClick();
		assertEquals(Color.BLUE, view.getImageBitmap().getPixel(20, 20));
		manual.onBackPressed();
		// Back from the manual screen reopens the eraser, which shows that blue result rather than
		// the photo.
		BackgroundEraserActivity back = next(manual, BackgroundEraserActivity.class);
		view = (EraseView) back.findViewById(R.id.eraser_image);
		assertEquals(Color.BLUE, view.getImageBitmap().getPixel(20, 20));
		back.findViewById(R.id.btnBack).performClick();
		// The reopened eraser's btnBack goes back to the original photo.
		assertEquals(GREEN, view.getImageBitmap().getPixel(2, 2));
		back.onBackPressed();
		assertFalse(shadowOf(back).getNextStartedActivity() == null);
	}
}
