/*
 * Stand-in for Google Mobile Ads (AdMob), which no registry here serves: a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
