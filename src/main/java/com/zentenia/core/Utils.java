/*
 * Static helpers that build an external-storage folder path and log a Flurry event with a single
 * value.
 */
package com.zentenia.core;

import android.os.Environment;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	/** The folder on external storage, made if missing. */
	public static String getFolderPath(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// The result of mkdirs is not checked, and an existing folder is kept.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void reportFlurryEvent(String event, String value) {
		Map<String, String> params = new HashMap<String, String>();
		// The value is sent as the event's only parameter, under the key "value".
		params.put("value", value);
		FlurryAgent.logEvent(event, params);
	}
}
