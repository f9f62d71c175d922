/*
 * Checks image helpers outside the screens: moving alpha between pictures, finding a hole's
 * bounds, the auto-erase fill, the loader's error callback and declining the rate dialog. Pictures
 * are written to the app's cache directory with TestSupport.picture, and asynchronous results are
 * awaited with waitFor.
 */
package com.zentenia.core;

import static com.zentenia.app_photoeditor.TestSupport.picture;
import static com.zentenia.app_photoeditor.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.smsbackupandroid.lib.MarketingHelper;
import com.zentenia.gallery.ImageLoadTask;
import com.zentenia.views.EraseViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {
	private File dir = RuntimeEnvironment.getApplication().getCacheDir();

	@Test
	public void alphaOfOnePictureGoesUnderTheColoursOfAnother() throws Exception {
		File original = picture(new File(dir, "original.png"), 10, 10, Color.RED, Color.RED, 0, 0, 0, 0);
		// The original is all red, since its rectangle is empty; here columns 0 to 4 are blue and
		// the rest transparent.
		File erased = picture(new File(dir, "erased.png"), 10, 10, Color.TRANSPARENT, Color.BLUE, 0, 0, 5, 10);
		// restoreColor rewrites erased in place, keeping its alpha but taking the original's
		// colours, so the opaque half turns red and the right half stays transparent.
		AllocationMemory.restoreColor(original.getPath(), erased.getPath());
		Bitmap restored = BitmapFactory.decodeFile(erased.getPath());
		assertEquals(Color.RED, restored.getPixel(2, 5));
		assertEquals(0, Color.alpha(restored.getPixel(7, 5)));

		File out = new File(dir, "out.png");
		// addAlphaChannel writes the same combination to a separate output path, with null as its
		// third argument.
		AllocationMemory.addAlphaChannel(original.getPath(), erased.getPath(), null, out.getPath());
		assertEquals(Color.RED, BitmapFactory.decodeFile(out.getPath()).getPixel(2, 5));
		assertEquals(0, Color.alpha(BitmapFactory.decodeFile(out.getPath()).getPixel(7, 5)));
	}

	@Test
	public void holeIsTheBoxOfTransparentPixelsOrTheWholeImage() throws Exception {
		File holed = picture(new File(dir, "holed.png"), 10, 8, Color.WHITE, Color.TRANSPARENT, 2, 3, 5, 7);
		// The hole is the box of transparent pixels as left, top, right, bottom, with right and
		// bottom exclusive like drawRect; a picture with no transparent pixel gives the whole 10 x
		// 8 image.
		assertArrayEquals(new double[] { 2, 3, 5, 7 }, ImageProcessing.defineHole(holed.getPath()), 0);
		File plain = picture(new File(dir, "plain.png"), 10, 8, Color.WHITE, Color.WHITE, 0, 0, 0, 0);
		assertArrayEquals(new double[] { 0, 0, 10, 8 }, ImageProcessing.defineHole(plain.getPath()), 0);
	}

	@Test
	public void autoEraseClearsTheConnectedSimilarColourOnly() {
		Bitmap bitmap = Bitmap.createBitmap(new int[] { Color.rgb(100, 0, 0), Color.rgb(120, 0, 0), Color.rgb(130, 0, 0),
				Color.rgb(100, 0, 0) }, 4, 1, Bitmap.Config.ARGB_8888);
		// Tapped at red 100: the neighbour at 120 is cleared and the 130 beyond it is kept; the
		// last pixel, equal to the seed, is kept too because the 130 cuts it off.
		Bitmap erased = EraseViewUtil.getAutoErasedBitmap(bitmap, 0, 0);
		assertEquals(0, Color.alpha(erased.getPixel(1, 0)));
		assertEquals(Color.rgb(130, 0, 0), erased.getPixel(2, 0));
		assertEquals(Color.rgb(100, 0, 0), erased.getPixel(3, 0));
		// A tap at x 4 of a 4-wide strip lies outside the bitmap and returns the same bitmap
		// object.
		assertSame(bitmap, EraseViewUtil.getAutoErasedBitmap(bitmap, 4, 0));
	}

	@Test
	public void pickedFileThatIsNoImageIsALoadError() throws Exception {
		File text = new File(dir, "note.txt");
		new FileWriter(text).append("not a picture").close();
		final String[] error = new String[1];
		new ImageLoadTask(RuntimeEnvironment.getApplication(), Uri.fromFile(text), new File(dir, "b.jpg").getPath(),
				(ImageLoadTask.OnCompleteListener) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { ImageLoadTask.OnCompleteListener.class }, (proxy, method, args) -> {
							// The proxy listener records the called method and its last argument;
							// calls without arguments leave error null, so polling goes on.
							error[0] = args == null ? null : method.getName() + " " + args[args.length - 1];
							return null;
						})).execute();
		waitFor(() -> error[0] != null);
		assertEquals("onBitmapLoadError not an image: " + Uri.fromFile(text), error[0]);
	}

	@Test
	public void declinedRatingIsNotOfferedAgain() {
		MarketingHelper helper = new MarketingHelper(Robolectric.setupActivity(Activity.class));
		// After two updates the rate offer is due at 2; pressing the negative button, and idling
		// the main looper so the click's work runs, makes it not due again and leaves the promo
		// display count at 0.
		helper.updateRateCondition();
		helper.updateRateCondition();
		helper.createRateDialog("Rate", "com.rotepinc.back.pro").show();
		assertTrue(helper.showRate(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(helper.showRate(2));
		assertEquals(0, MarketingHelper.getPromoDisplaysNumber(RuntimeEnvironment.getApplication(), false));
	}
}
