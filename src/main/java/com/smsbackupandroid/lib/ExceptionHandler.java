package com.smsbackupandroid.lib;

import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * Reports an exception under a tag.
 */
public class ExceptionHandler {

	public ExceptionHandler(Throwable e, String tag) {
		Log.e(tag, "exception", e);
		FlurryAgent.logEvent(tag + ": " + e);
	}
}
