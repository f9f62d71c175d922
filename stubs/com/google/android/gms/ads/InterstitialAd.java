/*
 * Stand-in for Google Mobile Ads (AdMob), which no registry here serves: a full-screen ad.
 * It serves no ad, reports each load as done and logs each show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.d(TAG, "loadAd " + adUnitId);
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public void show() {
		Log.d(TAG, "show " + adUnitId);
	}
}
