/*
 * Keeps marketing state in the private "marketing" shared preferences: a promo display count, an
 * app start count, and "rated" and "declined" flags. updateRateCondition raises the start count,
 * and showRate checks that count against a threshold and checks both flags. The rate dialog's rate
 * and never buttons set those flags, so either answer stops later prompts, while the later button
 * changes nothing. isTrialPeriod compares the time since the package's first install with a
 * three-day window.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Counts the app's starts and promo displays, offers the rating and tells the trial period.
 */
public class MarketingHelper {
	private static final String PREFS = "marketing";
	/**
	 * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000.
	 */
	private static final long TRIAL_PERIOD = 3 * 24 * 60 * 60 * 1000L;

	private Activity activity;

	public MarketingHelper(Activity activity) {
		this.activity = activity;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the stored count and, when isFirstTime is set, raises it by one and saves it first, so
	 * the caller gets the updated number: a stored 2 returns 3.
	 */
	public static int getPromoDisplaysNumber(Context context, boolean isFirstTime) {
		int displays = getPreferences(context).getInt("promoDisplays", 0);
		if (isFirstTime) {
			displays++;
			setPromoDisplaysNumber(context, displays);
		}
		return displays;
	}

	public static void setPromoDisplaysNumber(Context context, int displays) {
		getPreferences(context).edit().putInt("promoDisplays", displays).commit();
	}

	public static boolean isTrialPeriod(Context context) {
		try {
			long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			// Still in the trial when less than three days have passed since the first install.
			return System.currentTimeMillis() - firstInstallTime < TRIAL_PERIOD;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info can't be found, the app counts as out of trial.
			return false;
		}
	}

	public void updateRateCondition() {
		SharedPreferences prefs = getPreferences(activity);
		prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).commit();
	}

	public boolean showRate(int starts) {
		SharedPreferences prefs = getPreferences(activity);
		// The prompt is due only when it was neither rated nor declined and the start count has
		// reached the threshold; with showRate(5), the fifth updateRateCondition call makes it
		// true.
		return !prefs.getBoolean("rated", false) && !prefs.getBoolean("declined", false)
				&& prefs.getInt("starts", 0) >= starts;
	}

	public AlertDialog createRateDialog(String title, final String packageName) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is committed before the store page opens, so showRate returns
						// false from then on.
						getPreferences(activity).edit().putBoolean("rated", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					}
				})
				.setNeutralButton(R.string.rateLater, null)
				.setNegativeButton(R.string.rateNever, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining is stored for good, so showRate never prompts again.
						getPreferences(activity).edit().putBoolean("declined", true).commit();
					}
				})
				.create();
	}
}
