package com.zentenia.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smsbackupandroid.lib.R;

/**
 * Full-screen ads: an interstitial, shown once it has loaded.
 */
public class Banner {
	private static int requests = 0;

	public static void show(Activity activity) {
		loadBanner(activity, 1, activity.getString(R.string.adUnitIdInterstitial), false);
	}

	/** Loads an interstitial on every frequency-th call; testAd marks the request as a test in the log. */
	public static void loadBanner(Activity activity, int frequency, String adUnitId, boolean testAd) {
		if (++requests % frequency != 0)
			return;
		Log.d("Banner", "loadBanner " + adUnitId + (testAd ? " (test)" : ""));
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
