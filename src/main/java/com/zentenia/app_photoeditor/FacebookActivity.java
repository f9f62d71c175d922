/*
 * Buy screen that shows one button per id in the productIds extra, each starting a purchase
 * through BillingActivity.purchaseItem. A successful purchase sets RESULT_OK and closes the
 * screen, returning to the caller of startActivityForResult. A failed one leaves it open and shows
 * the purchase_error text.
 */
package com.zentenia.app_photoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rotepinc.back.pro.R;
import com.zentenia.billing.v3.BillingActivity;

/**
 * The buy dialog: a button for each of its productIds; RESULT_OK once one is bought.
 */
public class FacebookActivity extends BillingActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout productList = (LinearLayout) findViewById(R.id.productList);
		for (final String productId : getIntent().getStringArrayListExtra("productIds")) {
			Button button = new Button(this);
			button.setText(productId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					purchaseItem(productId);
				}
			});
			productList.addView(button);
		}
	}

	@Override
	protected void onItemPurchased(String itemId, boolean isPurchased) {
		if (isPurchased) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected String getItemPurchasedNotification(String itemId, boolean isPurchased) {
		// An empty string shows no notification, since BillingActivity skips empty text.
		return isPurchased ? "" : getString(R.string.purchase_error);
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_facebook;
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
}
