/*
 * Shows one photo in an EraseView for manual brush erasing, then saves the edited bitmap as a PNG
 * and opens ChooseProcessingActivity. onCreate turns the incoming image Uris into file paths,
 * loads the first one with createAndConfigurePreview, and wires up the stroke-width slider, the
 * back button and the save button. Saving runs RestoreColorTask off the UI thread: it writes
 * erase_manual.png, calls AllocationMemory.restoreColor with BackgroundEraserActivity.oldFilePath,
 * and then starts the next screen. Back navigation uses erase.png from the earlier eraser step.
 * The other methods drive ads, the rate dialog and promo prompts, and keep purchased product ids
 * in the productIds preferences, which IsAdsHidden reads.
 */
package com.zentenia.app_photoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.zentenia.core.AllocationMemory;
import com.zentenia.core.Utils;
import com.zentenia.promo.PromoLoader;
import com.zentenia.views.EraseView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BackgroundManualEraserActivity extends BillingActivity {

	/**
	 * Intent extra key for a Parcelable array of image Uris; onBackPressed and RestoreColorTask
	 * write the same literal "uris" for the screens they start.
	 */
	public static final String INTENT_PARAM_URIS = "uris";

	/**
	 * Request code used by showBuyDialog and matched in onActivityResult.
	 */
	public static final int BUY_DIALOG_CODE = 1;

	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	public static final String EXPORT_GIF_PUCHASE_ID = "export_gif";
	/**
	 * Purchase id that onItemPurchased reports at the higher tracked price; every other id is
	 * reported as 0.99.
	 */
	private static final String PACK_ALL_ID = "pack_all";

	/**
	 * Static, so each onCreate replaces the helper that rate() and onCreateDialog use.
	 */
	private static MarketingHelper marketingHelper;
	public List<String> originalFileNames;
	/**
	 * Runs parallel to originalFileNames: false when the path came from the MediaStore DATA
	 * column, true when the Uri's own path was used.
	 */
	private List<Boolean> originalFileTypes;
	private SeekBar sbStrokeWidth;
	private View eraserTopBar;
	private ImageView imgFullLockScreen;
	private ImageView btnBack;
	private ProgressDialog progressBar;
	public ImageView btnModeManual;
	public ImageView btnModeAuto;
	public ImageView btnModeCutPath;
	private LinearLayout shareMenu;
	private ImageView btnMenuSelect;
	/**
	 * Set on the first banner load, so onStart can show the remove-ads button again when the
	 * activity comes back to the foreground.
	 */
	private boolean firstAdRecieved = false;
	private Banner banner;
	/**
	 * True only until the first showPromo call clears it, so the promo and interstitial logic runs
	 * only on the first onStart.
	 */
	private boolean isFirstTime = true;
	private boolean returnToCameraActivity = false;
	private EraseView imageView;
	public Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		marketingHelper = new MarketingHelper(this);
		imgFullLockScreen = (ImageView) findViewById(R.id.imgFullLockScreen);
		shareMenu = (LinearLayout) findViewById(R.id.shareMenu);
		btnMenuSelect = (ImageView) findViewById(R.id.btnMenuSelect);
		btnBack = (ImageView) findViewById(R.id.btnBack);


		sbStrokeWidth = (SeekBar) findViewById(R.id.sbStrokeWidth);
		imageView = (EraseView) findViewById(R.id.eraser_image);
		imageView.setMode(EraseView.MODE_MANUAL);
		sbStrokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value is passed straight through as the brush width, so the
				// SeekBar's max is the widest stroke available.
				imageView.setStrokeWidth(progress);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				// Replaces the preview with erase.png, the same file that onBackPressed returns
				// to, without leaving this screen.
				createAndConfigurePreview(getOldProcessedFileName());
			}
		});

		ImageView imgSaveHdr = (ImageView) findViewById(R.id.imgSaveHdr);
		imgSaveHdr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = getProcessedFileName();
				// Saving happens only when the earlier eraser screen left a path, and only one
				// RestoreColorTask runs at a time; a tap while a task is still running is ignored.
				if(BackgroundEraserActivity.oldFilePath != null)
					if(restoreTask == null || restoreTask.isFinished()){
						restoreTask = new RestoreColorTask(BackgroundEraserActivity.oldFilePath, path);
						restoreTask.execute();
					}
			}
		});

		Intent intent = getIntent();
		Parcelable[] imgUris = intent.getParcelableArrayExtra(INTENT_PARAM_URIS);
		returnToCameraActivity = intent.getBooleanExtra("start_from_camera", false);
		originalFileNames = new ArrayList<String>();
		originalFileTypes = new ArrayList<Boolean>();
		if (imgUris != null) {
			for (Parcelable uri : imgUris) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery ties the cursor to the activity lifecycle. When the query gives a
				// row, the DATA column supplies the file path; when it gives null or no row, the
				// Uri's own path is used instead.
				Cursor cursor = managedQuery((Uri) uri, proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					originalFileNames.add(cursor.getString(column_index));
					originalFileTypes.add(false);
				} else {
					originalFileNames.add(((Uri) uri).getPath());
					originalFileTypes.add(true);
				}
			}
		}
		Log.d("steps", "BackgroundManualEraserActivity show: " + originalFileNames.get(0));

//Display an image on the screen!

		createAndConfigurePreview(originalFileNames.get(0));

		// A banner is requested only when none of the IsAdsHidden conditions holds, and the
		// listener shows the remove-ads button only on the first successful load.
		if (!IsAdsHidden()) {
			AdView adView = getAdView();

			AdRequest adRequest = new AdRequest.Builder().build();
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
	 * Frees the bitmap currently shown, decodes fileName at full size and gives it to the
	 * EraseView. Any exception is logged to FlurryAgent and ExceptionHandler instead of being
	 * thrown.
	 */
	private void createAndConfigurePreview(String fileName) {

		try {

			// Recycling first releases the previous image's pixel memory before the next full-size
			// decode.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}

			int realWidth = imageView.getWidth();
			int realHeight = imageView.getHeight();

			if (realWidth <= 0)
				realWidth = getProcImageViewWidth();

			if (realHeight <= 0)
				realHeight = getProcImageViewHeight();

			mBitmap = BitmapFactory.decodeFile(fileName);

			if (mBitmap != null) {

				imageView.setImageBitmap(mBitmap);
				imageView.invalidate();
			}

		} catch (Exception e) {
			e.printStackTrace();

			FlurryAgent.logEvent("CreateAndConfigurePreviewError");
			new ExceptionHandler(e, "CreateAndConfigurePreviewError");

		}


	}


	/**
	 * Screen height less the banner height when the banner is visible; e.g. a 1920 px screen with
	 * a 150 px visible banner gives 1770. A missing or hidden ad view counts as 0.
	 */
	public int getProcImageViewHeight() {
		int adHeight = 0;
		AdView adView = getAdView();
		if (adView != null && adView.getVisibility() == View.VISIBLE) {
			adHeight = adView.getHeight();
		}
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		return screenHeight - adHeight;
	}

	public int getProcImageViewWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Runs each time the activity becomes visible: it reapplies ad hiding, starts the FlurryAgent
	 * session, then runs the rate and promo checks.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (IsAdsHidden()) {
			hideAds();
		} else {
			if (firstAdRecieved)
				showRemoveAdsButton();
		}

		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));

		rate();

		showPromo();
	}

	/**
	 * On the first onStart, when the helper's display counter equals 2, tries a PromoLoader. If
	 * that shows nothing, the counter is lowered by one and stored, and an interstitial loads
	 * instead when banners are enabled and ads aren't hidden. Any other counter value on first
	 * start goes straight to the interstitial branch.
	 */
	private void showPromo() {
		int displays = MarketingHelper.getPromoDisplaysNumber(this, isFirstTime);
		if (isFirstTime && displays == 2) {
			Log.d("test", "show promo");

			PromoLoader loader = new PromoLoader(this, "InstaEffects Camera Promo");
			if (!loader.showContent()) {
				displays--;
				MarketingHelper.setPromoDisplaysNumber(getApplicationContext(), displays);
				if (isFirstTime && getResources().getBoolean(R.bool.use_admob_banner)) {
					if (!IsAdsHidden()) {
						Banner.loadBanner(this, 1, getString(R.string.adUnitIdInterstitial), false);
					}
				}

			}
		} else if (isFirstTime && getResources().getBoolean(R.bool.use_admob_banner)) {
			if (!IsAdsHidden()) {
				Banner.loadBanner(this, 1, getString(R.string.adUnitIdInterstitial), false);
			}
		}
		// Cleared after the first call, so later onStart calls skip both the promo and the
		// interstitial.
		isFirstTime = false;
	}

	@SuppressWarnings("incomplete-switch")

	private void rate() {
		try {
			if (marketingHelper != null) {
				marketingHelper.updateRateCondition();
				if (marketingHelper.showRate(10)) {
					showDialog(Dialogs.RATE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			new ExceptionHandler(e, "ShowRate");
		}
	}

	/**
	 * Dialog ids shared by showDialog and onCreateDialog.
	 */
	private final static class Dialogs {

		private static final int RATE = 1;

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		final Dialog dialog;
		switch (id) {
		case Dialogs.RATE:

			if (marketingHelper != null)
				dialog = marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
			else
				dialog = null;
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(BackgroundManualEraserActivity.this, BackgroundEraserActivity.class);
		List<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.parse(getOldProcessedFileName()));
		intent.putExtra("uris", uris.toArray(new Uri[1]));
		intent.putExtra("return" , true);
		startActivity(intent);
		finish();
	}

	/**
	 * Kept so the save button can check isFinished before starting another task.
	 */
	private RestoreColorTask restoreTask;

	/**
	 * Saves the edited bitmap and post-processes it on a background thread while a modal,
	 * non-cancelable progress dialog blocks input. On success onPostExecute runs; on cancellation
	 * onCancelled runs; both set finished.
	 */
	public class RestoreColorTask extends AsyncTask<Void, Integer, Void> {

		private String oldPath;
		private String newPath;
		private boolean finished = false;


		public RestoreColorTask(String oldPath, String newPath) {
			this.oldPath = oldPath;
			this.newPath = newPath;
		}

		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(BackgroundManualEraserActivity.this, "", "please wait...",
					true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			OutputStream os;
			try {
				os = new FileOutputStream(newPath);
				// The edited bitmap goes to newPath as PNG (lossless, so quality 100 has no
				// effect) before restoreColor is called with both paths.
				if (!imageView.getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, os))
					throw new IOException("Can't write " + newPath);
				if(oldPath != null) {
					AllocationMemory.restoreColor(oldPath, newPath);
				}

				os.flush();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so a
				// failed write dismisses the dialog and stays on this screen.
				cancel(false);
			} catch (IOException e) {
				e.printStackTrace();
				cancel(false);
			}

			return null;

		}

		@Override
		protected void onCancelled() {
			finished = true;
			progressBar.dismiss();
		}

		@Override
		protected void onPostExecute(Void nothing) {
			finished = true;
			progressBar.dismiss();
			Log.d("steps", "BackgroundManualEraserActivity step: " + newPath);
			Intent intent = new Intent(BackgroundManualEraserActivity.this, ChooseProcessingActivity.class);
			List<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.parse(newPath));
			intent.putExtra("uris", uris.toArray(new Uri[1]));
			intent.putExtra("start_from_camera", true);
			startActivity(intent);
			finish();
		}

		public boolean isFinished() {
			return finished;
		}

	}

	@Override
	protected void onRestoreFinished(){

	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_background_manual_eraser;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_background_manual_eraser;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_background_manual_eraser;
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}

	/**
	 * On success, reports the purchase to AppsFlyer with a fixed price (2.99 for pack_all, 0.99
	 * otherwise), stores the id so IsAdsHidden sees a non-empty list, then hides ads. A tracking
	 * failure is printed and ignored, so the id is still stored.
	 */
	@Override
	protected void onItemPurchased(String itemPurchased, boolean success) {
		if (success) {

			try {
				String price = PACK_ALL_ID.equals(itemPurchased) ? "2.99" : "0.99";
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), getString(R.string.appsFlyerKey), "Purchase", price);
			} catch (Exception e) {
				e.printStackTrace();
			}

			addProductId(itemPurchased);
			hideAds();
		}
	}

	private void hideAds() {
		FlurryAgent.logEvent("Hide Ads");
		AdView adView = getAdView();
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		hideRemoveAdsButton();
	}

	private AdView getAdView() {
		return (AdView) findViewById(R.id.adView);
	}

	@Override
	protected String getItemPurchasedNotification(String itemPurchased, boolean success) {
		// Only remove_ads purchases produce a message; any other id gives an empty string.
		return REMOVE_ADS_PUCHASE_ID.equals(itemPurchased) ? success ? getString(R.string.remove_ads_purchased_ok)
		        : getString(R.string.remove_ads_purchased_error) : "";
	}

	@Override
	protected View getRemoveAdsButton() {
		// hide remove ads if samsung store version
		return (isSamsungStoreVersion()) ? null : findViewById(R.id.remove_ads);
	}

	/**
	 * getIdentifier returns 0 when no bool resource with that name exists, and that case counts as
	 * false.
	 */
	public boolean isSamsungStoreVersion() {
		int samsungStoreId = getResources().getIdentifier("samsung_store", "bool", getPackageName());
		return samsungStoreId == 0 ? false : getResources().getBoolean(samsungStoreId);
	}

	@Override
	protected String getRemoveAdsPurchaseId() {
		return REMOVE_ADS_PUCHASE_ID;
	}

	/**
	 * Stores the list as a count plus indexed keys; e.g. [a, b] writes ProductIdsCount=2,
	 * productId0=a, productId1=b. Keys beyond the new count left by a longer earlier list stay
	 * stored but getProductIds ignores them.
	 */
	public void setProductIds(List<String> productIds) {
		SharedPreferences sPref = getSharedPreferences("productIds", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt("ProductIdsCount", productIds.size());
		for (int i = 0; i < productIds.size(); i++) {
			String productIdKey = "productId" + i;
			ed.putString(productIdKey, productIds.get(i));
		}
		ed.commit();
	}

	/**
	 * Read, append, write with no duplicate check, so the same id bought twice is stored twice.
	 */
	public void addProductId(String productId) {
		List<String> productIds = getProductIds();
		productIds.add(productId);
		setProductIds(productIds);
	}

	public List<String> getProductIds() {
		SharedPreferences sPref = getSharedPreferences("productIds", MODE_PRIVATE);
		List<String> productIds = new ArrayList<String>();
		int count = sPref.getInt("ProductIdsCount", 0);
		for (int i = 0; i < count; i++) {
			String productId = sPref.getString("productId" + i, "");
			productIds.add(productId);
		}
		return productIds;
	}

	public void showBuyDialog(List<String> productIds) {
		Intent intent = new Intent(this, FacebookActivity.class);
		intent.putStringArrayListExtra("productIds", (ArrayList<String>) productIds);
		startActivityForResult(intent, BUY_DIALOG_CODE);
	}

	/**
	 * Ads are hidden when any one of these holds: the show_ads flag is off, full version,
	 * remove_ads bought, trial period, promo app installed, or at least one stored product id.
	 * Each call reads preferences again and may query the package manager.
	 */
	public boolean IsAdsHidden() {
		return !(getResources().getBoolean(R.bool.show_ads)) || (isFullVersion()) || (isItemPurchased(this,
		        getRemoveAdsPurchaseId())) || (MarketingHelper.isTrialPeriod(this)) || (isPromoAppInstalled()) || (getProductIds()
		        .size() > 0);
	}

	/**
	 * Once a launch intent for the configured promo package is found, true is cached in the
	 * promo_app preferences and later calls skip the lookup. A missing or empty package-name
	 * resource gives false.
	 */
	public boolean isPromoAppInstalled() {
		boolean installed = false;
		if (isPromoAppAlreadyChecked())
			installed = true;
		else {
			int installPackageId = getResources().getIdentifier("promo_app_packagename", "string", getPackageName());
			if (installPackageId == 0)
				installed = false;
			else {
				String installPackageName = getResources().getString(installPackageId);
				if (installPackageName != null && !installPackageName.equals("")) {
					Intent intent = getPackageManager().getLaunchIntentForPackage(installPackageName);
					installed = intent != null;
					if (installed) {
						SharedPreferences sPref = getSharedPreferences("promo_app", MODE_PRIVATE);
						SharedPreferences.Editor ed = sPref.edit();
						ed.putBoolean("promo_app_installed", true);
						ed.commit();
					}
				}
			}
		}
		return installed;
	}

	public boolean isPromoAppAlreadyChecked() {
		SharedPreferences sPref = getSharedPreferences("promo_app", MODE_PRIVATE);
		boolean already_checked = sPref.getBoolean("promo_app_installed", false);
		return already_checked;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case BUY_DIALOG_CODE: {
			if (resultCode == RESULT_OK) {
				try {
					Log.d("ads", "hideAds on ActivityResult");
					hideAds();
				} catch (Exception e) {
					Utils.reportFlurryEvent("facebook session exception", e.toString());
					e.printStackTrace();
				}
			}
			break;
		}
		}
	}

	/**
	 * A fixed name, so each save overwrites the previous erase_manual.png in the photo folder.
	 */
	public String getProcessedFileName() {
		String fileName = Utils.getFolderPath(getApplicationContext().getString(R.string.photoFolder)) + "/";
		fileName += "erase_manual";
		return fileName + ".png";
	}

	/**
	 * Path of erase.png in the same folder, used as the state that back navigation returns to.
	 */
	public String getOldProcessedFileName() {
		String fileName = Utils.getFolderPath(getApplicationContext().getString(
				R.string.photoFolder)) + "/";
		fileName += "erase";
		return fileName + ".png";
	}


}
