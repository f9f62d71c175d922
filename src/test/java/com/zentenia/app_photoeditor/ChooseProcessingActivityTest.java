/*
 * Tests the editor's background step on a 20 x 20 cut-out: a blue square from 5 to 14 on
 * transparent pixels. Before each test, ChooseProcessingActivity is built with the cut-out's URI
 * and its background button is clicked to show the grid. choose clicks the grid entry with a given
 * file name and waits for the face-in-hole view and its ok/cancel bar. ok clicks OK, waits for
 * that view to hide and decodes the file it wrote. After each test the static ownership of
 * "pack_backgrounds" is cleared, so that no test starts with it owned.
 */
package com.zentenia.app_photoeditor;

import static com.zentenia.app_photoeditor.TestSupport.assertColor;
import static com.zentenia.app_photoeditor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.vending.billing.InAppBillingService;
import com.rotepinc.back.pro.R;
import com.zentenia.panels.LauncherItemView;
import com.zentenia.views.FaceInHoleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseProcessingActivityTest {
	private static final int BLUE = Color.rgb(0, 0, 200);
	/**
	 * The app's external files directory; chosen backgrounds are unpacked under it, as the check
	 * for assets/sd/2.png shows.
	 */
	private File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	private ChooseProcessingActivity editor;

	@Before
	public void openEditor() throws Exception {
		// the cut-out: a blue square on transparent pixels
		File photo = TestSupport.picture(new File(dir, "erase_manual.png"), 20, 20, Color.TRANSPARENT, BLUE, 5, 5, 15, 15);
		// Built with Uri.parse on a bare path, so unlike in TestSupport.open the URI carries no
		// file scheme.
		Intent intent = new Intent().putExtra("uris", new Uri[] { Uri.parse(photo.getPath()) });
		editor = Robolectric.buildActivity(ChooseProcessingActivity.class, intent).setup().get();
		editor.findViewById(R.id.btnBackground).performClick();
	}

	@After
	public void refund() {
		InAppBillingService.setOwned("pack_backgrounds", false);
	}

	private void choose(String background) throws Exception {
		ViewGroup grid = (ViewGroup) editor.findViewById(R.id.grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid must hold four entries, and the loop clicks every one whose file name ends with
		// the given name; the last entry opens the gallery instead.
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((LauncherItemView) grid.getChildAt(i)).getFileName().endsWith("/" + background))
				grid.getChildAt(i).performClick();
		// Loading the background is asynchronous, so the ok/cancel bar is polled for rather than
		// checked at once.
		waitFor(() -> editor.findViewById(R.id.okCancelBackground).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, editor.faceInHole.getVisibility());
	}

	private Bitmap ok() throws Exception {
		editor.findViewById(R.id.btnOk).performClick();
		waitFor(() -> editor.faceInHole.getVisibility() == View.GONE);
		return BitmapFactory.decodeFile(editor.getTempProcessedFileName2());
	}

	@Test
	public void photoGoesIntoTheHoleAndOkWritesThePicture() throws Exception {
		choose("2.jpg");
		assertTrue(new File(dir, "assets/sd/2.png").exists());
		FaceInHoleView.Img background = editor.faceInHole.getFaceInHole();
		FaceInHoleView.Img photo = editor.faceInHole.getPhoto();
		// the hole is 40 x 60 at (60, 30) of the 160 x 120 background: the photo fills its width
		assertEquals(40, photo.getScaledWidth() / background.getScaleX(), 0.01);
		// Dividing by the background's scale turns view pixels into background pixels: the photo's
		// centre is at 60 + 40 / 2 = 80 across and 30 + 60 / 2 = 60 down.
		assertEquals(80, (photo.getCenterX() - background.getMinX()) / background.getScaleX(), 0.01);
		assertEquals(60, (photo.getCenterY() - background.getMinY()) / background.getScaleY(), 0.01);

		((SeekBar) editor.findViewById(R.id.barBrightness)).setProgress(20);
		((SeekBar) editor.findViewById(R.id.barTemperature)).setProgress(50);
		Bitmap preview = Bitmap.createBitmap(editor.faceInHole.getWidth(), editor.faceInHole.getHeight(), Bitmap.Config.ARGB_8888);
		editor.faceInHole.draw(new Canvas(preview));
		// The photo's centre stays blue within 2 with the brightness and temperature bars moved.
		assertColor(BLUE, preview.getPixel((int) photo.getCenterX(), (int) photo.getCenterY()), 2);
		assertColor(Color.rgb(14, 96, 81), preview.getPixel((int) background.getMinX() + 5, (int) background.getMinY() + 5), 2);

		Bitmap picture = ok();
		// The written picture has the background's size, and the photo's centre sits at the hole's
		// centre (80, 60).
		assertEquals(160, picture.getWidth());
		assertColor(BLUE, picture.getPixel(80, 60), 2);
		assertColor(Color.rgb(14, 96, 81), picture.getPixel(10, 10), 2);
		// (65, 35) lies inside the hole; with the photo 40 wide and centred at x 80, x 65 falls
		// 2.5 photo pixels from its left edge, outside the blue columns 5 to 14, so nothing opaque
		// covers it.
		assertEquals(0, Color.alpha(picture.getPixel(65, 35)));
		assertEquals(View.GONE, editor.findViewById(R.id.grid).getVisibility());
	}

	@Test
	public void cancelLeavesTheBackground() throws Exception {
		choose("1.jpg");
		editor.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, editor.faceInHole.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.grid).getVisibility());
	}

	@Test
	public void yourBackgroundComesFromTheGallery() throws Exception {
		ViewGroup grid = (ViewGroup) editor.findViewById(R.id.grid);
		// The grid's last entry starts a gallery pick; the test answers it with a plain yellow 30
		// x 20 picture, since its rectangle is empty.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		File picked = TestSupport.picture(new File(dir, "picked.png"), 30, 20, Color.YELLOW, Color.YELLOW, 0, 0, 0, 0);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> editor.findViewById(R.id.okCancelBackground).getVisibility() == View.VISIBLE);
		Bitmap picture = ok();
		// The picture takes the picked background's size, with yellow near its edge and the
		// cut-out's blue at its centre (15, 10).
		assertEquals(30, picture.getWidth());
		assertColor(Color.YELLOW, picture.getPixel(2, 10), 4);
		assertColor(BLUE, picture.getPixel(15, 10), 4);
	}

	@Test
	public void lockedBackgroundAsksToBuyUnlessOwned() throws Exception {
		choose("3.jpg");
		// Background 3 is locked: OK without ownership starts FacebookActivity for result, asking
		// for "pack_backgrounds", and leaves the face-in-hole view up.
		editor.findViewById(R.id.btnOk).performClick();
		Intent buy = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("pack_backgrounds", buy.getStringArrayListExtra("productIds").get(0));
		assertEquals(View.VISIBLE, editor.faceInHole.getVisibility());

		// Once the item is owned, OK goes through and no purchase screen is started.
		InAppBillingService.setOwned("pack_backgrounds", true);
		ok();
		assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());
	}
}
