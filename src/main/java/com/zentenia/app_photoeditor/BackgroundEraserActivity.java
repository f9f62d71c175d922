/*
 * Runs the first background-erase screen and its monetisation. onCreate turns the intent's "uris"
 * extra into file paths and shows the first one in an EraseView. The save button writes the view's
 * bitmap to a fixed PNG and hands that file to BackgroundManualEraserActivity. The rest decides
 * whether ads show and hooks into BillingActivity for purchases. Purchased ids saved in the
 * "productIds" preferences, a cached promo-app check and resource flags together feed IsAdsHidden,
 * which onCreate, onStart and showPromo consult before showing ads.
 */
package com.zentenia.app_photoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rotepinc.back.pro.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.zentenia.ad.Banner;
import com.zentenia.billing.v3.BillingActivity;
import com.zentenia.core.Utils;
import com.zentenia.promo.PromoLoader;
import com.zentenia.views.EraseView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundEraserActivity extends BillingActivity {
	
	public static final String EXPORT_GIF_PUCHASE_ID = "export_gif";
	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
	public static final String INTENT_PARAM_URIS = "uris";
	public static final int BUY_DIALOG_CODE = 1;
	private static final String PACK_ALL_ID = "pack_all";

	private Banner banner;
	private ImageView btnBack;
	private ImageView btnMenuSelect;
	private View eraserTopBar;
	private EraseView imageView;
	private ImageView imgFullLockScreen;
	private ProgressDialog progressBar;
	private SeekBar sbStrokeWidth;
	private LinearLayout shareMenu;
	
	/**
	 * Set by the first onAdLoaded, so the remove-ads button is shown once per instance; onStart
	 * reads it to show the button again after a restart.
	 */
	private boolean firstAdRecieved = false;
	/**
	 * Cleared at the end of the first showPromo call, so the promo and banner logic runs only on
	 * this instance's first onStart.
	 */
	private boolean isFirstTime = true;
	private boolean returnToCameraActivity = false;
	/**
	 * Parallel to originalFileTypes: entry i of both lists comes from the same intent uri.
	 */
	public List<String> originalFileNames;
	/**
	 * True when the path came from Uri.getPath because the MediaStore lookup gave no row, false
	 * when it came from the DATA column.
	 */
	private List<Boolean> originalFileTypes;
	@SuppressWarnings("deprecation")
	public Bitmap mBitmap;
	
	public ImageView btnModeManual;
	public ImageView btnModeAuto;
	public ImageView btnModeCutPath;
	/**
	 * Static, so the value outlives this activity instance. It is overwritten only when the intent
	 * lacks a true "return" extra, so a relaunch with return=true keeps the earlier image for the
	 * back button.
	 */
	public static String oldFilePath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		marketingHelper = new MarketingHelper(this);
		imgFullLockScreen = (ImageView) findViewById(R.id.imgFullLockScreen);
		shareMenu = (LinearLayout) findViewById(R.id.shareMenu);
		btnMenuSelect = (ImageView) findViewById(R.id.btnMenuSelect);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		imageView = (EraseView) findViewById(R.id.eraser_image);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button reloads the remembered source image in place rather than leaving
				// the screen; it does nothing until oldFilePath has been set.
				if(oldFilePath != null){
					createAndConfigurePreview(oldFilePath);
				}
			}
		});
		
		ImageView imgSaveHdr = (ImageView) findViewById(R.id.imgSaveHdr);
		imgSaveHdr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is fixed, so each save overwrites the previous erase.png in the photo
				// folder.
				String path = getProcessedFileName();
				
				try {
					FileOutputStream os = new FileOutputStream(path);
					// A false result from compress is turned into an IOException, so it reaches
					// the same early return as an open failure.
					if (!imageView.getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, os))
						throw new IOException("Can't write " + path);
					os.flush();
					os.close();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				
				Log.d("steps", "BackgroundEraserActivity step: " + path);
				
				Intent intent = new Intent(BackgroundEraserActivity.this, BackgroundManualEraserActivity.class);
				List<Uri> uriList = new ArrayList<Uri>();
				// Uri.parse on a plain path gives a uri with no scheme; it travels as a
				// one-element array under the same "uris" key this activity reads.
				uriList.add(Uri.parse(path));
				intent.putExtra("uris", uriList.toArray(new Uri[1]));
				// The same extra this activity reads into returnToCameraActivity.
				intent.putExtra("start_from_camera", true);
				startActivity(intent);
				// finish removes this screen, so back from the next activity does not return here.
				finish();
				
			}
		});

		Intent intent = getIntent();
		Parcelable[] parcelUris = intent
				.getParcelableArrayExtra(INTENT_PARAM_URIS);
		returnToCameraActivity = intent.getBooleanExtra("start_from_camera", false);
		originalFileNames = new ArrayList<String>();
		originalFileTypes = new ArrayList<Boolean>();
		if (parcelUris != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			for (Parcelable parcelableUri : parcelUris) {
				Cursor cursor = managedQuery((Uri) parcelableUri, proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					originalFileNames.add(cursor.getString(column_index));
					originalFileTypes.add(false);
				} else {
					originalFileNames.add(((Uri) parcelableUri).getPath());
					originalFileTypes.add(true);
				}
			}

		}
		
		// The intent must carry at least one uri, because entry 0 is read here and again below.
		if (!intent.getBooleanExtra("return", false)){
			oldFilePath = originalFileNames.get(0);
		}
		
		Log.d("steps", "BackgroundEraserActivity show: " + originalFileNames.get(0));
		
		createAndConfigurePreview(originalFileNames.get(0));


		// No ad is requested when any entitlement hides ads; the listener shows the remove-ads
		// button only on the first successful load.
		if (!IsAdsHidden()) {
			AdView adView = getAdView();
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (!firstAdRecieved)
						showRemoveAdsButton();
					firstAdRecieved = true;
				}
			});
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Recycles the previous bitmap before decoding the new file. Any exception is logged to Flurry
	 * and ExceptionHandler and not rethrown, so the screen stays up.
	 */
	private void createAndConfigurePreview(String fileName)
	{
		try {
			if (mBitmap!=null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			
			int owidth = imageView.getWidth();
			if (owidth<=0){
				owidth = getProcImageViewWidth();
			}
			int oheight = imageView.getHeight();
			if (oheight<=0){
				oheight = getProcImageViewHeight();
			}			

			mBitmap = BitmapFactory.decodeFile(fileName);
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
				imageView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			FlurryAgent.logEvent("CreateAndConfigurePreviewError");
			new ExceptionHandler(e, "CreateAndConfigurePreviewError") ;
		}
	}
	
	
	/**
	 * Display height minus the ad view's height when that view is visible. For example, a 1920
	 * display with a visible 150 ad gives 1770; with the ad GONE it gives 1920.
	 */
	public int getProcImageViewHeight() {
		int adsviewHeight = 0;
		AdView adsView = getAdView();
		if (adsView!=null && adsView.getVisibility() == View.VISIBLE)
			adsviewHeight = adsView.getHeight();
		
		int result = getWindowManager().getDefaultDisplay().getHeight() - adsviewHeight;
		return result;
	}

	public int getProcImageViewWidth() {
		return  getWindowManager().getDefaultDisplay().getWidth();
	}	

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		// Entitlement is rechecked on every start, since a purchase may have happened while the
		// screen was stopped. The rate and promo checks also run on every start.
		if (IsAdsHidden()) {
			hideAds();
		} else if (firstAdRecieved) {
			showRemoveAdsButton();
		}
		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
		rate();
		showPromo();
	}

	private void showPromo() {
		int displays = MarketingHelper.getPromoDisplaysNumber(this, isFirstTime);
		// The promo is tried only on the first start, when the stored count equals 2. If
		// showContent fails, the count is stored as 1 and the banner is shown instead. Any other
		// count falls through to the banner alone.
		if (isFirstTime && displays == 2){
			Log.d("test", "show promo");
			PromoLoader promoLoader = new PromoLoader(this, "InstaEffects Camera Promo");
			if (!promoLoader.showContent()){
				displays--;
			
				MarketingHelper.setPromoDisplaysNumber(getApplicationContext(), displays);
			
				if (isFirstTime
						&& getResources().getBoolean(R.bool.use_admob_banner)
						&& !IsAdsHidden())
					Banner.show(this);
			}
			
		} else if (isFirstTime
				&& getResources().getBoolean(R.bool.use_admob_banner)
				&& !IsAdsHidden())
			Banner.show(this);
		
		isFirstTime = false;
	}

	private void rate() {
		try {
			// The rate condition is updated before showRate(10) is asked. Any Throwable is
			// reported and swallowed so that onStart continues to showPromo.
			if (marketingHelper != null) {
				marketingHelper.updateRateCondition();
				if (marketingHelper.showRate(10)) {
					showDialog(Dialogs.RATE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			new ExceptionHandler(e, "ShowRate") ;
		}
	}

	/**
	 * Static, so every instance shares one helper; each onCreate replaces it with one bound to the
	 * new activity.
	 */
	private static MarketingHelper marketingHelper;

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// Only the RATE id builds a dialog; any other id, or a null helper, returns null.
		switch (id) {
		case Dialogs.RATE:
			if (marketingHelper != null)
				dialog = marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
			break;		
		}

		return dialog;
	}

	private final class Dialogs {
		private static final int RATE = 1;
	}

	@Override
	public void onBackPressed() {
		// Back leaves for the camera preview when the screen was opened with start_from_camera,
		// otherwise for the home screen SplashActivity picks. In both cases this activity
		// finishes.
		if (returnToCameraActivity){
			Intent intent = new Intent(BackgroundEraserActivity.this, CameraPreviewActivity.class);
			startActivity(intent);
			this.finish();
		}else{
			Intent intent = new Intent(this, SplashActivity.getHomeScreenClass(getApplicationContext()));
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_background_eraser; 
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_background_eraser; 
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_background_eraser; 
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}

	@Override
	protected void onItemPurchased(final String itemId, boolean isPurchased) {
		if (isPurchased) {
			try{
				// Tracking reports "2.99" for the pack id and "0.99" for any other. Its failure is
				// caught so the id is still stored and ads hidden.
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), getString(R.string.appsFlyerKey), "Purchase", (PACK_ALL_ID.equals(itemId) ? "2.99" : "0.99"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			addProductId(itemId);
			hideAds();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void hideAds() {
		FlurryAgent.logEvent("Hide Ads");
		AdView adView = getAdView();
		if (adView != null)
			adView.setVisibility(View.GONE);
		hideRemoveAdsButton();
	}

	private AdView getAdView() {
		return (AdView) findViewById(R.id.adView);
	}

	@Override
	protected String getItemPurchasedNotification(String itemId,
			boolean isPurchased) {
		// Only the remove-ads item has a message; every other item gets an empty string.
		if (REMOVE_ADS_PUCHASE_ID.equals(itemId)) {
			return isPurchased ? getString(R.string.remove_ads_purchased_ok)
					: getString(R.string.remove_ads_purchased_error);
		} else {
			return "";
		}
	}

	@Override
	protected View getRemoveAdsButton() {
		// Returns null when the optional store-flag resource is true, otherwise the remove-ads
		// view from the layout.
		return isSamsungStoreVersion() ? null : findViewById(R.id.remove_ads);
	}

	public boolean isSamsungStoreVersion() {
		// The bool resource is looked up by name; a missing resource gives id 0 and counts as
		// false.
		int id = getResources().getIdentifier("samsung_store", "bool",
				getPackageName());
		if (id == 0)
			return false;
		else
			return getResources().getBoolean(id);
	}

	@Override
	protected String getRemoveAdsPurchaseId() {
		return REMOVE_ADS_PUCHASE_ID;
	}

	/**
	 * Stores the count plus keys productId0 to productId(n-1); commit writes synchronously before
	 * returning.
	 */
	public void setProductIds(List<String> productIds) {
		SharedPreferences sPref = getSharedPreferences("productIds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt("ProductIdsCount", productIds.size());
		for (int i = 0; i < productIds.size(); i++) {
			String productIdKey = "productId" + i;
			ed.putString(productIdKey, productIds.get(i));
		}
		ed.commit();
	}

	/**
	 * Appends without checking for duplicates, so buying the same item twice stores it twice.
	 */
	public void addProductId(String productId) {
		List<String> productIds = getProductIds();
		productIds.add(productId);
		setProductIds(productIds);
	}

	public List<String> getProductIds() {
		SharedPreferences sPref = getSharedPreferences("productIds",
				Context.MODE_PRIVATE);
		List<String> productIds = new ArrayList<String>();
		int count = sPref.getInt("ProductIdsCount", 0);
		for (int i = 0; i < count; i++) {
			String productIdKey = "productId" + i;
			// A missing key reads back as an empty string, which still counts toward the list
			// size.
			String productId = sPref.getString(productIdKey, "");
			productIds.add(productId);
		}

		return productIds;
	}

	public void showBuyDialog(List<String> product_ids) {
		Intent intent = new Intent(this, FacebookActivity.class);
		intent.putStringArrayListExtra("productIds",
				(ArrayList<String>) product_ids);
		startActivityForResult(intent, BUY_DIALOG_CODE);
	}

	@SuppressWarnings("deprecation")
	public boolean IsAdsHidden() {
		return !getResources().getBoolean(R.bool.show_ads)
				|| isFullVersion()
				|| isItemPurchased(this, getRemoveAdsPurchaseId())
				|| MarketingHelper.isTrialPeriod(this)
				|| isPromoAppInstalled() || getProductIds().size() > 0;
	}

	public boolean isPromoAppInstalled() {
		// Only a positive result is cached in the "promo_app" preferences. A negative result is
		// checked again on every call.
		if (isPromoAppAlreadyChecked())
			return true;

		int id = getResources().getIdentifier("promo_app_packagename", "string",
				getPackageName());
		if (id == 0)
			return false;

		String promoAppPackageName = getResources().getString(id);
		// An absent or empty package-name resource means no promo app, so ads are not hidden on
		// this ground.
		if (promoAppPackageName == null || promoAppPackageName.equals(""))
			return false;

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
				promoAppPackageName);
		boolean isInstalled = (launchIntent != null);
		if (isInstalled) {
			SharedPreferences sPref = getSharedPreferences("promo_app",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putBoolean("promo_app_installed", true);
			ed.commit();
		}

		return isInstalled;
	}

	public boolean isPromoAppAlreadyChecked() {
		SharedPreferences sPref = getSharedPreferences("promo_app",
				Context.MODE_PRIVATE);
		boolean promoAppChecked = sPref.getBoolean("promo_app_installed", false);
		return promoAppChecked;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BUY_DIALOG_CODE:
			// Only the buy request is handled here, and only RESULT_OK hides ads. Failures inside
			// are reported to Flurry rather than thrown.
			if (resultCode == FacebookActivity.RESULT_OK) {
				try{
					Log.d("ads", "hideAds on ActivityResult");
					hideAds();
				}catch(Exception ex){
					Utils.reportFlurryEvent("facebook session exception", ex.toString());
					ex.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Yields the photo folder path plus "/erase.png", e.g. folder X gives X/erase.png.
	 */
	public String getProcessedFileName(){
		String result = null;
		String folderPath = Utils.getFolderPath(getApplicationContext().getString(R.string.photoFolder));
		result = folderPath + "/";
		result+="erase";
		result = result + ".png";
		return result;
	}
	
	/**
	 * Same folder as getProcessedFileName but with the name photo.png.
	 */
	public String getOldProcessedFileName(){
		String result = null;
		String folderPath = Utils.getFolderPath(getApplicationContext().getString(R.string.photoFolder));
		result = folderPath + "/";
		result+="photo";
		result = result + ".png";
		return result;
	}

	@Override
	protected void onRestoreFinished() {
	}
}
