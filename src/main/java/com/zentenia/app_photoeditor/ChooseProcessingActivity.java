/*
 * Editor screen that shows the first photo from the intent and lets the user put it on a
 * background. onCreate builds a PanelManager with a background ButtonPanel and an OK/cancel bar,
 * both wired to one BackgroundService. The other public methods serve that service: grid display,
 * the face-in-hole view, picking a photo as background and opening the buy dialog. Backgrounds
 * come from the assets' sd folder, copied to the app's external files directory. processImage
 * gathers the presets of the queued services and applies them to the original photo on a
 * background thread. It writes processed2.png, then passes its path to the processing callback or
 * shows it in place of the photo.
 */
package com.zentenia.app_photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.rotepinc.back.pro.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.zentenia.billing.v3.BillingActivity;
import com.zentenia.core.Preset;
import com.zentenia.core.ProcessingCallback;
import com.zentenia.gallery.ImageLoadTask;
import com.zentenia.panels.ButtonPanel;
import com.zentenia.panels.LauncherItemView;
import com.zentenia.panels.PanelManager;
import com.zentenia.panels.fragment.grid.GridPagerPanel;
import com.zentenia.panels.okcancel.OKCancelBarsPanel;
import com.zentenia.service.BackgroundService;
import com.zentenia.service.base.IService;
import com.zentenia.service.base.ServicesManager;
import com.zentenia.views.FaceInHoleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The editor: shows the photo and puts it on a background chosen from a grid.
 */
public class ChooseProcessingActivity extends BillingActivity {
	/**
	 * The user's own background is listed even though it is not a .jpg.
	 */
	public static final String YOUR_BACKGROUND = "your_background.png";
	private static final int SELECT_PHOTO_CODE = 2;

	/**
	 * File paths of the intent's URIs; the photo shown and processed is always the first.
	 */
	public List<String> originalFileNames;
	public FaceInHoleView faceInHole;
	/**
	 * Set after a successful processImage; nothing in this class clears it.
	 */
	public boolean faceInHoleProcessedFileReady = false;

	private ImageView imgPhoto;
	private GridPagerPanel grid;
	private PanelManager panelManager;
	private ProcessingCallback processingCallback;
	/**
	 * Passed to the ImageLoadTask for a picked background, which calls it without a null check, so
	 * it must be set before a picked photo returns.
	 */
	private ImageLoadTask.OnCompleteListener onCompleteListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		faceInHole = (FaceInHoleView) findViewById(R.id.faceInHole);
		grid = (GridPagerPanel) findViewById(R.id.grid);

		originalFileNames = new ArrayList<String>();
		// Each URI's path is used as a file path, so the extras are expected to be file URIs.
		for (Parcelable uri : getIntent().getParcelableArrayExtra(BackgroundEraserActivity.INTENT_PARAM_URIS))
			originalFileNames.add(((Uri) uri).getPath());
		imgPhoto.setImageBitmap(BitmapFactory.decodeFile(originalFileNames.get(0)));

		panelManager = new PanelManager();
		// The service's name matches the "Background" panel key that the button opens.
		BackgroundService backgroundService = new BackgroundService(this, panelManager, "Background", getString(R.string.background));
		panelManager.addPanel("Background", new ButtonPanel(loadBackgrounds(), backgroundService.getOnStateListener()));
		OKCancelBarsPanel okCancelBackground = (OKCancelBarsPanel) findViewById(R.id.okCancelBackground);
		okCancelBackground.setOnOkCancelListener(backgroundService.getOkCancelListener());
		panelManager.addPanel("OKCancelBackground", okCancelBackground);

		findViewById(R.id.btnBackground).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panelManager.ShowPanel("Background", null);
			}
		});
	}

	/** Copies the backgrounds of the assets' sd/ folder to external files and makes their items. */
	private List<LauncherItemView> loadBackgrounds() {
		List<LauncherItemView> items = new ArrayList<LauncherItemView>();
		File dir = new File(getExternalFilesDir(null), "assets/sd");
		// mkdirs leaves an existing directory as it is.
		dir.mkdirs();
		try {
			Properties productIds = new Properties();
			productIds.load(getAssets().open("sd/product_ids.properties"));
			for (String name : getAssets().list("sd")) {
				File file = new File(dir, name);
				// Files are copied only when missing, so later starts skip the copy and keep files
				// already there.
				if (!file.exists()) {
					InputStream in = getAssets().open("sd/" + name);
					Files.copy(in, file.toPath());
					in.close();
				}
				// Only .jpg files and YOUR_BACKGROUND become items; other assets, such as the
				// properties file, are copied but not listed.
				if (name.endsWith(".jpg") || name.equals(YOUR_BACKGROUND)) {
					// Product ids are comma-separated per file name: "a,b" gives [a, b], and a
					// missing entry gives an empty list.
					String ids = productIds.getProperty(name);
					items.add(new LauncherItemView(this, file.getPath(),
							ids == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ids.split(",")))));
				}
			}
		} catch (IOException e) {
			// An IOException ends the loop; the items made so far are still returned.
			new ExceptionHandler(e, "LoadBackgrounds");
		}
		return items;
	}

	/** Applies the presets of the queued services to the photo and writes the result. */
	public void processImage() {
		// Presets are collected on the UI thread before the task starts, in queue order and then
		// each service's own order, so the worker reads a fixed list.
		final List<Preset> presets = new ArrayList<Preset>();
		for (IService service : ServicesManager.getServicesQueue())
			presets.addAll(service.getFilterPreset());
		new AsyncTask<Void, Void, Throwable>() {
			@Override
			protected void onPreExecute() {
				if (processingCallback != null)
					processingCallback.onStart();
			}

			@Override
			protected Throwable doInBackground(Void... params) {
				try {
					// Decoding the original each run keeps repeated runs from stacking effects.
					Bitmap bitmap = BitmapFactory.decodeFile(originalFileNames.get(0));
					for (Preset preset : presets)
						bitmap = preset.apply(ChooseProcessingActivity.this, bitmap);
					FileOutputStream os = new FileOutputStream(getTempProcessedFileName2());
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					return null;
				} catch (Throwable e) {
					// Any Throwable, out-of-memory included, is returned so that onPostExecute
					// reports it on the UI thread.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Throwable error) {
				if (error != null) {
					new ExceptionHandler(error, "ProcessImage");
					if (processingCallback != null)
						processingCallback.onFail(error);
					return;
				}
				faceInHoleProcessedFileReady = true;
				// With a callback set, the callback gets the file; without one, the result
				// replaces the photo and the face-in-hole view is hidden.
				if (processingCallback != null) {
					processingCallback.onSuccess(getTempProcessedFileName2());
				} else {
					disableFaceInHole();
					imgPhoto.setImageBitmap(BitmapFactory.decodeFile(getTempProcessedFileName2()));
				}
			}
		}.execute();
	}

	public String getTempProcessedFileName2() {
		// Fixed path, overwritten by every processing run.
		return new File(getExternalFilesDir(null), "processed2.png").getPath();
	}

	public void setOnProcessingCallback(ProcessingCallback processingCallback) {
		this.processingCallback = processingCallback;
	}

	public void setOnCompleteListener(ImageLoadTask.OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public void showGrid(ButtonPanel panel, String actionGroup, List<LauncherItemView> items,
			GridPagerPanel.OnGridItemClickListener listener) {
		setTitle(actionGroup);
		grid.setItems(items, listener);
		grid.setVisibility(View.VISIBLE);
	}

	public void hideGrid() {
		grid.setVisibility(View.GONE);
	}

	public void enableFaceInHole() {
		faceInHole.setVisibility(View.VISIBLE);
	}

	public void disableFaceInHole() {
		faceInHole.setVisibility(View.GONE);
	}

	public void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PHOTO_CODE);
	}

	public void showBuyDialog(List<String> productIds) {
		Intent intent = new Intent(this, FacebookActivity.class);
		// The cast requires callers to pass an ArrayList.
		intent.putStringArrayListExtra("productIds", (ArrayList<String>) productIds);
		startActivityForResult(intent, BackgroundEraserActivity.BUY_DIALOG_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO_CODE && resultCode == RESULT_OK) {
			// The picked background is saved as a JPEG at a fixed path, replacing any earlier
			// pick.
			String fileName = new File(getExternalFilesDir(null), "picked_background.jpg").getPath();
			new ImageLoadTask(this, data.getData(), fileName, onCompleteListener).execute();
		}
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_choose_processing;
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
}
