/*
 * Stand-in for Google Mobile Ads (AdMob), which no registry here serves: the listener of an ad's load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
