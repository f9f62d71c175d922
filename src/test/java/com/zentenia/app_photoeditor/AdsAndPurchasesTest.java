/*
 * Drives the eraser screens under Robolectric to check ads, the trial, purchases, the buy dialog
 * and start-up marketing. Each test opens a screen on a generated 8 by 8 picture and fakes
 * ownership through InAppBillingService.setOwned, which refund clears after every test. Results
 * are read from view visibility, the latest toast or dialog, started intents and log entries.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.InAppBillingService;
import com.rotepinc.back.pro.R;
import com.smsbackupandroid.lib.MarketingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchasesTest {

	private static <T extends Activity> T open(Class<T> screen) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Writes the picture into the app's external files dir and opens the screen on its path.
		return TestSupport.open(screen, TestSupport.picture(new File(dir, "photo.png"), 8, 8, Color.RED, Color.RED, 0, 0, 0, 0).getPath(), false);
	}

	private static boolean adsShown(Activity screen) {
		// Both the ad view and the remove-ads button must be visible; a mixed state fails both
		// this and adsHidden.
		return screen.findViewById(R.id.adView).getVisibility() == View.VISIBLE
				&& screen.findViewById(R.id.remove_ads).getVisibility() == View.VISIBLE;
	}

	private static boolean adsHidden(Activity screen) {
		return screen.findViewById(R.id.adView).getVisibility() == View.GONE
				&& screen.findViewById(R.id.remove_ads).getVisibility() == View.GONE;
	}

	@After
	public void refund() {
		// Clearing ownership keeps one test's purchases from reaching later tests.
		InAppBillingService.setOwned("remove_ads", false);
		InAppBillingService.setOwned("pack_all", false);
	}

	@Test
	public void adsShowAfterTheTrialUntilSomethingIsBought() throws Exception {
		assertTrue(adsShown(open(BackgroundEraserActivity.class)));
		assertTrue(adsShown(open(BackgroundManualEraserActivity.class)));
		// pack_all is the full-version item; screens opened after owning it are expected to hide
		// ads.
		InAppBillingService.setOwned("pack_all", true);
		assertTrue(adsHidden(open(BackgroundEraserActivity.class)));
	}

	@Test
	public void adsHideDuringTheTrial() throws Exception {
		// With the first install time set to now, the screen is expected to hide ads even though
		// nothing is owned.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.rotepinc.back.pro").firstInstallTime = System.currentTimeMillis();
		assertTrue(adsHidden(open(BackgroundManualEraserActivity.class)));
	}

	@Test
	public void removeAdsIsRefusedUnlessOwned() throws Exception {
		BackgroundEraserActivity eraser = open(BackgroundEraserActivity.class);
		eraser.findViewById(R.id.remove_ads).performClick();
		// Clicking while remove_ads is not owned gives the error toast and leaves the ads on.
		assertEquals(eraser.getString(R.string.remove_ads_purchased_error), ShadowToast.getTextOfLatestToast());
		assertTrue(adsShown(eraser));

		InAppBillingService.setOwned("remove_ads", true);
		eraser.findViewById(R.id.remove_ads).performClick();
		assertEquals(eraser.getString(R.string.remove_ads_purchased_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(adsHidden(eraser));
		assertEquals(Arrays.asList("remove_ads"), eraser.getProductIds());
	}

	@Test
	public void buyDialogAnswersOkOnlyForACompletedPurchase() throws Exception {
		BackgroundManualEraserActivity manual = open(BackgroundManualEraserActivity.class);
		manual.showBuyDialog(new ArrayList<String>(Arrays.asList("pack_all")));
		// Robolectric records the started activity instead of launching it, so the dialog is built
		// from the captured intent.
		Intent buy = shadowOf(manual).getNextStartedActivityForResult().intent;
		FacebookActivity dialog = Robolectric.buildActivity(FacebookActivity.class, buy).setup().get();
		Button product = (Button) ((LinearLayout) dialog.findViewById(R.id.productList)).getChildAt(0);
		assertEquals("pack_all", product.getText());
		product.performClick();
		// An unowned product leaves the dialog open; once owned, the click finishes it with
		// RESULT_OK.
		assertFalse(dialog.isFinishing());

		InAppBillingService.setOwned("pack_all", true);
		product.performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The result must be delivered to the waiting screen by hand before it hides ads.
		shadowOf(manual).receiveResult(buy, Activity.RESULT_OK, null);
		assertTrue(adsHidden(manual));
	}

	@Test
	public void startShowsTheInterstitialThenThePromo() throws Exception {
		open(BackgroundEraserActivity.class);
		// Counts InterstitialAd log entries that begin with show. The first open gives one, the
		// second open is expected to show the promo instead, and the third open a second
		// interstitial.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.startsWith("show")).count());
		open(BackgroundEraserActivity.class);
		assertEquals("InstaEffects Camera Promo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		open(BackgroundManualEraserActivity.class);
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.startsWith("show")).count());
	}

	@Test
	public void rateDialogOpensOnTheTenthStart() throws Exception {
		BackgroundEraserActivity eraser = open(BackgroundEraserActivity.class);
		MarketingHelper.setPromoDisplaysNumber(eraser, 2);
		// With the first open and eight manual updates, the next open is expected to be the tenth
		// start and to bring up the rate dialog.
		for (int i = 0; i < 8; i++)
			new MarketingHelper(eraser).updateRateCondition();
		BackgroundManualEraserActivity manual = open(BackgroundManualEraserActivity.class);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(manual.getString(R.string.rateTitle), shadowOf(rate).getTitle());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets pending main-thread work finish before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.rotepinc.back.pro", shadowOf(manual).getNextStartedActivity().getData().toString());
	}
}
