/*
 * Stand-in for Google Mobile Ads (AdMob), which no registry here serves: a banner view that layouts
 * inflate. It serves no ad and reports each load as done.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd");
		if (adListener != null)
			adListener.onAdLoaded();
	}
}
