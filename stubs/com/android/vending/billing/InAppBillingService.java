/*
 * Stand-in for Google Play in-app billing (the Play Store's billing service), which cannot run here.
 * It answers unpaid: nothing is owned and every purchase is refused. Only a test's own call to
 * setOwned marks an item owned.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InAppBillingService {
	private static final Set<String> owned = new HashSet<String>();

	public static void setOwned(String sku, boolean isOwned) {
		if (isOwned)
			owned.add(sku);
		else
			owned.remove(sku);
	}

	public static List<String> getPurchases(Context context) {
		return new ArrayList<String>(owned);
	}

	/** Whether the purchase of sku completed. */
	public static boolean purchase(Activity activity, String sku) {
		Log.d("InAppBillingService", "purchase " + sku);
		return owned.contains(sku);
	}
}
