/*
 * Stand-in for AppsFlyer's tracking library (com.appsflyer.AppsFlyerLib), which no registry here serves.
 * It sends nothing: each event goes to the log.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	public static void sendTrackingWithEvent(Context context, String appKey, String eventName, String eventValue) {
		Log.d("AppsFlyerLib", eventName + " " + eventValue);
	}
}
