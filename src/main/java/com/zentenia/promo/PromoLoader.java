package com.zentenia.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows a promotion whose text the app's assets hold under promo/.
 */
public class PromoLoader {
	private Activity activity;
	private String promoName;

	public PromoLoader(Activity activity, String promoName) {
		this.activity = activity;
		this.promoName = promoName;
	}

	/** Whether there was content for the promotion to show. */
	public boolean showContent() {
		try {
			InputStream in = activity.getAssets().open("promo/" + promoName + ".txt");
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			new AlertDialog.Builder(activity).setTitle(promoName).setMessage(text)
					.setPositiveButton(android.R.string.ok, null).show();
			return true;
		} catch (IOException e) {
			Log.d("PromoLoader", "no content for " + promoName);
			return false;
		}
	}
}
