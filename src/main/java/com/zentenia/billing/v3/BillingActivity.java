package com.zentenia.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.flurry.android.FlurryAgent;

/**
 * An activity that sells in-app items through Google Play billing: the remove-ads button buys
 * getRemoveAdsPurchaseId(), each purchase's outcome goes to onItemPurchased.
 */
public abstract class BillingActivity extends Activity {
	public static final String FULL_VERSION_PURCHASE_ID = "pack_all";

	protected abstract int getRootLayout();

	/** The layout in portrait: the root layout unless the screen has its own. */
	protected int getPortraitLayout() {
		return getRootLayout();
	}

	protected int getLandscapeLayout() {
		return getRootLayout();
	}

	protected abstract String getFlurryKey();

	protected void onItemPurchased(String itemId, boolean isPurchased) {
	}

	/** The notification shown for a purchase's outcome; "" shows none. */
	protected String getItemPurchasedNotification(String itemId, boolean isPurchased) {
		return "";
	}

	/** The remove-ads button, or null where there is none. */
	protected View getRemoveAdsButton() {
		return null;
	}

	/** The item that the remove-ads button buys. */
	protected String getRemoveAdsPurchaseId() {
		return null;
	}

	protected void onRestoreFinished() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = getResources().getConfiguration().orientation;
		setContentView(orientation == Configuration.ORIENTATION_LANDSCAPE ? getLandscapeLayout() : getPortraitLayout());
		FlurryAgent.onStartSession(this, getFlurryKey());
		View removeAds = getRemoveAdsButton();
		if (removeAds != null) {
			removeAds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					purchaseItem(getRemoveAdsPurchaseId());
				}
			});
		}
		restorePurchases();
	}

	private void restorePurchases() {
		for (String itemId : InAppBillingService.getPurchases(this))
			FlurryAgent.logEvent("Restored " + itemId);
		onRestoreFinished();
	}

	public void purchaseItem(String itemId) {
		boolean isPurchased = InAppBillingService.purchase(this, itemId);
		onItemPurchased(itemId, isPurchased);
		String notification = getItemPurchasedNotification(itemId, isPurchased);
		if (notification != null && notification.length() > 0)
			Toast.makeText(this, notification, Toast.LENGTH_LONG).show();
	}

	public void showRemoveAdsButton() {
		View removeAds = getRemoveAdsButton();
		if (removeAds != null)
			removeAds.setVisibility(View.VISIBLE);
	}

	public void hideRemoveAdsButton() {
		View removeAds = getRemoveAdsButton();
		if (removeAds != null)
			removeAds.setVisibility(View.GONE);
	}

	public boolean isFullVersion() {
		return isItemPurchased(this, FULL_VERSION_PURCHASE_ID);
	}

	public static boolean isItemPurchased(Context context, String itemId) {
		return InAppBillingService.getPurchases(context).contains(itemId);
	}
}
