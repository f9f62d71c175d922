/*
 * Lets the user pick a background image with a hole in it, fits the current photo into that hole
 * through the activity's FaceInHoleView, and turns the result into a StickerFilter preset. Control
 * runs from onStateListener, which shows the grid, to onGridItemClickListener, which runs
 * processImage with a one-shot callback. On success that callback either opens the photo picker,
 * which returns through onBitmapReady, or calls prepareFaceInHole directly. prepareFaceInHole
 * loads the background and photo and shows the OK/Cancel bars panel. The bar listener writes the
 * brightness, hue, saturation and temperature fields, and getFilterPreset later reads them
 * together with the view geometry.
 */
package com.zentenia.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.zentenia.app_photoeditor.ChooseProcessingActivity;
import com.zentenia.core.AllocationMemory;
import com.zentenia.core.Filter;
import com.zentenia.core.Image2;
import com.zentenia.core.ImageProcessing;
import com.zentenia.core.Preset;
import com.zentenia.core.ProcessingCallback;
import com.zentenia.core.Utils;
import com.zentenia.core.filters.StickerFilter;
import com.zentenia.gallery.ImageLoadTask;
import com.zentenia.panels.ButtonPanel;
import com.zentenia.panels.IPanel;
import com.zentenia.panels.LauncherItemView;
import com.zentenia.panels.PanelManager;
import com.zentenia.panels.bars.BarTypes;
import com.zentenia.panels.fragment.grid.GridPagerPanel;
import com.zentenia.panels.okcancel.IOkCancelListener;
import com.zentenia.panels.okcancel.OKCancelBarsPanel;
import com.zentenia.panels.okcancel.OKCancelPanel;
import com.zentenia.service.base.IService;
import com.zentenia.service.base.ServicesManager;
import com.zentenia.views.FaceInHoleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundService extends ShapeService implements
		ImageLoadTask.OnCompleteListener {

	/**
	 * Cached result of getFilterPreset. While it is non-null, getFilterPreset wraps it again
	 * instead of reading the view, and onOK sets it back to null so the next build uses the
	 * current placement.
	 */
	private StickerFilter filter;
	/**
	 * Path of the chosen background; prepareFaceInHole may switch it to the ".png" variant built
	 * with an alpha channel.
	 */
	private String backgroundName;
	/**
	 * True only when the background came from the photo picker; getFilterPreset then keeps the
	 * absolute path instead of stripping the external "/assets/sd/" prefix.
	 */
	private boolean fullPath = false; 
	
	/**
	 * Size of the Background panel's item list, recorded at the end of prepareFaceInHole; onOK
	 * goes up one panel level only when it is above 1.
	 */
	private int categoryCount = 0;

	public BackgroundService(ChooseProcessingActivity chooseProcessing,
			PanelManager panelManager, String id, String title) {
		super(chooseProcessing, panelManager, id, title);
	}

	@Override
	public IOkCancelListener getOkCancelListener() {
		return new IOkCancelListener() {
			@Override
			public void onShow() {
				IPanel panel = panelManager.getPanel("OKCancelBackground");
				if(panel != null) {
					OKCancelBarsPanel okCancelBarsPanel = (OKCancelBarsPanel) panel;
					// Resets only the bar widgets; the adjustment fields keep their last values
					// until a bar reports a change.
					okCancelBarsPanel.setToDefaultValues();
				}
			}
			
			@Override
			public void onCancel() {
				chooseProcessing.disableFaceInHole();
				 
				panelManager.upLevel();
			}
			
			@Override
			public void onOK() {
				Utils.reportFlurryEvent("Action", "Background");
				Log.d("Background", "onOK()");  
				// Clearing the cache here makes getFilterPreset rebuild the sticker from the
				// placement the user has just confirmed.
				filter = null;
				ServicesManager.instance().addToQueue(self());
				chooseProcessing.processImage();
				
				if(categoryCount > 1) {
					panelManager.upLevel();
				}
				
				chooseProcessing.hideGrid();
			}
			
			@Override
			public void onStop(Object... args) {
			}
			
			@Override
			public void onLocked(boolean isLock) {
				boolean isLockItem = true;
				if(isLock) {
					// When isLock is true and product ids are set, the buy dialog appears unless
					// at least one id is already purchased; every other path confirms through onOK
					// and then leaves the level. If categoryCount is above 1, that makes two
					// upLevel calls in a row.
					if(stickerProductIds != null && stickerProductIds.size() != 0) {
						if(stickerProductIds != null) {
							for(String productId : stickerProductIds) {
								if(ChooseProcessingActivity.isItemPurchased(chooseProcessing, productId)) {
									isLockItem = false;
									break;
								}
							}
						}
						if(isLockItem) {
							chooseProcessing.showBuyDialog(stickerProductIds);
						} else {
							onOK();
							panelManager.upLevel();
						}
					} else {
						onOK();
						panelManager.upLevel();
					}
				} else {
					onOK();
					panelManager.upLevel();
				}
			}
			
			@Override
			public void onChange(Object... changes) {
				try { 
					// Expects changes as [tag, bar type, value]; a value of the wrong type is
					// caught below and the change is ignored.
					int tag = (Integer) changes[0];
					BarTypes barType = (BarTypes) changes[1];
					int change = (Integer) changes[2];

					if(tag == 0 && barType == BarTypes.OPACITY) {
						if(chooseProcessing.faceInHole != null) {
							// Maps the bar value to a brightness factor, e.g. change 60 gives (60
							// + 40) / 100 = 1.0.
							brightness = (change + 40) / 100f;
							chooseProcessing.faceInHole.setBrightness(brightness);
						}
					}
					if(tag == 1 && barType == BarTypes.OPACITY) {
						if(chooseProcessing.faceInHole != null) {
							// Centres the hue on zero, e.g. change 180 gives 0 and change 200
							// gives 20.
							hue = change - 180;
							chooseProcessing.faceInHole.setHue(hue);
						}
					}
					if(tag == 2 && barType == BarTypes.OPACITY) {
						if(chooseProcessing.faceInHole != null) {
							// Change 100 gives saturation 1.0, the field's initial value.
							saturation = change / 100f;
							chooseProcessing.faceInHole.setSaturation(saturation);
						}
					}
					if(tag == 3 && barType == BarTypes.OPACITY) {
						if(chooseProcessing.faceInHole != null) {
							// Change 100 gives 0, the field's initial value, and change 150 gives
							// 0.5.
							temperature = (change - 100) / 100f;
							chooseProcessing.faceInHole.setTemperature(temperature);
						}
					}
				} catch(ClassCastException e) {}
			}

			@Override
			public void onRestore() { }

			@Override
			public void onChangeFromUser(Object... args) {
			}
		};
	}

	final GridPagerPanel.OnGridItemClickListener onGridItemClickListener = new GridPagerPanel.OnGridItemClickListener() {
		@Override 
		public void onClick(final String buttonName, final LauncherItemView item, final boolean lock) { 
			chooseProcessing.setOnProcessingCallback(new ProcessingCallback() {
				@Override 
				public void onStart() {}
				
				@Override 
				public void onSuccess(String outFileName) {
					// The "your_background.png" item means the user supplies the background; the
					// picked file arrives later in onBitmapReady.
					if(buttonName.endsWith("your_background.png")) {
						chooseProcessing.setOnCompleteListener(BackgroundService.this);
						chooseProcessing.selectPhoto();
					} else {
						fullPath = false;
						prepareFaceInHole(buttonName, item, lock);
					}
				}
 
				@Override 
				public void onFail(Throwable e) {}
				
				@Override 
				public void onCancelled() {}
				
				@Override 
				public void onBitmapCreatedOpenCV() {}
				
				@Override 
				public void onBitmapCreated(Image2 bitmap) {}
				
				@Override 
				public void onBitmapCreated(final Bitmap bitmap) {}
			});

			List<IService> services = ServicesManager.getServicesQueue();
			// Emptying the shared queue first means the processImage call below runs with no
			// queued services before the callback fires.
			services.clear();

			boolean needProcessing = true;

			if(needProcessing) {
				chooseProcessing.processImage();
			} else {
				if(buttonName.endsWith("0.jpg")) {
					chooseProcessing.setOnCompleteListener(BackgroundService.this);
					chooseProcessing.selectPhoto();
				} else {
					fullPath = false;
					prepareFaceInHole(buttonName, item, lock);
				}
			}
		}		
	};
	
	private void prepareFaceInHole(String buttonName, LauncherItemView item, boolean lock) {
		// Removing the one-shot callback keeps later processImage runs, such as the one from onOK,
		// from calling this method again.
		chooseProcessing.setOnProcessingCallback(null);
		chooseProcessing.enableFaceInHole();

		backgroundName = buttonName;
		
		// Example: "/x/bg.jpg" becomes "/x/bg-alpha.png", which passes the check. A name with no
		// ".jpg", such as "/x/bg.png", stays unchanged and fails it, so no alpha merge is tried.
		String backgroundNameAlpha = backgroundName.replace(".jpg", "-alpha.png");
		if(backgroundNameAlpha.endsWith("-alpha.png")) {
			File fileAlpha = new File(backgroundNameAlpha);
			if(fileAlpha.exists()) {
				File fileResult = new File(backgroundName.replace(".jpg", ".png"));
				// The merged ".png" is built only once and reused when it already exists. If the
				// merge leaves no file, only an event is reported, and backgroundName still
				// switches to ".png" below.
				if(!fileResult.exists()) {
					AllocationMemory.addAlphaChannel(backgroundName, backgroundName.replace(".jpg", "-alpha.png"), 
							backgroundName.replace(".jpg", "-mask.png"), backgroundName.replace(".jpg", ".png"));
					File fileRes = new File(backgroundName.replace(".jpg", ".png"));
					if(!fileRes.exists()) {
						Utils.reportFlurryEvent("addAlphaChannelFailed", backgroundName.replace(".jpg", ".png"));
					}
				}
				backgroundName = backgroundName.replace(".jpg", ".png");  
			}
		}
		// The four hole values are logged and handed to addPhoto so the photo is placed into the
		// hole of the chosen background.
		double[] hole = ImageProcessing.defineHole(backgroundName);

		Log.d("FaceInHole", "hole = " + hole[0] + " " + hole[1] + " " + hole[2] + " " + hole[3]);
		
		chooseProcessing.faceInHole.addFaceInHole(backgroundName);
		// Prefers the already processed temp file when the activity flags it ready, and otherwise
		// falls back to the first original file.
		if(chooseProcessing.faceInHoleProcessedFileReady) {
			chooseProcessing.faceInHole.addPhoto(chooseProcessing.getTempProcessedFileName2(), hole);
		} else {
			chooseProcessing.faceInHole.addPhoto(chooseProcessing.originalFileNames.get(0), hole);
		}

		// These product ids drive the purchase check in onLocked; items that are not locked have
		// them cleared again below.
		if(item != null) {
			stickerProductIds = item.getProductIds();
		} else {
			stickerProductIds = null;
		}
		// The reported event name is the path relative to the external "/assets/sd/" folder.
		Utils.reportFlurryEvent("BackgroundChoosed", buttonName.replace(chooseProcessing.getExternalFilesDir(null).toString() + "/assets/sd/", ""));

		chooseProcessing.hideRemoveAdsButton();

		ServicesManager.instance().setCurrentService(this);
		chooseProcessing.hideGrid();

		if(!lock) {
			// item is not locked
			stickerProductIds = null; 
		}

		IPanel panel = panelManager.getPanel("OKCancelBackground");
		if(panel != null) {
			((OKCancelBarsPanel) panel).hideColorBar();
			// The panel is locked only when the item itself is locked and the caller passed lock
			// as true; picker-supplied backgrounds always pass false.
			if(item != null && item.locked && lock){
				((OKCancelPanel) panel).setLocked(true); 
			} else {
				((OKCancelPanel) panel).setLocked(false); 
			}
			if(((ButtonPanel) panelManager.getPanel("Background")).getItems().size() == 1) {
				panel.setRootPanel(panelManager.getCurrPanel());
				panelManager.ShowPanel("OKCancelBackground", panelManager.getCurrPanel()); 
			} else {
				panel.setRootPanel(panelManager.getCurrPanel());
				panelManager.ShowPanel("OKCancelBackground", panelManager.getCurrPanel());
			}
		}

		categoryCount = ((ButtonPanel) panelManager.getPanel("Background")).getItems().size();
	}

	ButtonPanel.OnStateListener onStateListener = new ButtonPanel.OnStateListener() {
		@Override
		public void onShow(List<LauncherItemView> items) {
			try {
				chooseProcessing.showGrid(
						(ButtonPanel) panelManager.getPanel("Background"),
						getActionGroup(),
						items, 
						onGridItemClickListener);
			} catch(ClassCastException e) { 
				e.printStackTrace();
			}
		}

		@Override
		public void onHide() {
			chooseProcessing.hideGrid();
		}
	};
	
	@Override
	public ButtonPanel.OnStateListener getOnStateListener() {
		return onStateListener;
	}
	
	/**
	 * Adjustment values shared between the bar listener, which writes them, and getFilterPreset,
	 * which copies them into the filter.
	 */
	private float brightness = 50.0f;
	private float hue = 0f;
	private float saturation = 1.f;
	private float temperature = 0f;
 
	@Override 
	public ArrayList<Preset> getFilterPreset() {
		Log.d("Background", "getFilterPreset");
		ArrayList<Preset> PresetArray = new ArrayList<Preset>();
         
		// Reuses the cached filter, so geometry or adjustment changes made after the first build
		// are not picked up until onOK clears it.
		if(filter != null) {
			ArrayList<Filter> FilterArray = new ArrayList<Filter>(); 
			FilterArray.add(filter); 
	    	Filter[] filters = new Filter[FilterArray.size()];
	    	FilterArray.toArray(filters);
	        Preset preset = new Preset();
	        preset.setFilters(filters);
	        PresetArray.add(preset); 
		} else if(chooseProcessing != null) { 
	        FaceInHoleView.Img ImgPhoto = chooseProcessing.faceInHole.getPhoto();
	    	FaceInHoleView.Img ImgWithHole = chooseProcessing.faceInHole.getFaceInHole();
	     
	        double minX = ImgWithHole.getMinX();
	    	double minY = ImgWithHole.getMinY();
	    	double maxX = ImgWithHole.getMaxX();
	    	double maxY = ImgWithHole.getMaxY();
	    	Log.d("Background", "minX = " + minX + " minY = " + minY + " maxX = " + maxX + " maxY = " + maxY);
	        
	    	// Photo centre as a fraction of the background's on-screen size, measured from its
	    	// top-left corner. Example: minX 100, centre 400 and scaled width 600 give 0.5.
	    	double photoX = (ImgPhoto.getCenterX() - minX) / ImgWithHole.getScaledWidth();
	    	double photoY = (ImgPhoto.getCenterY() - minY) / ImgWithHole.getScaledHeight();
	    	Log.d("Background", "ImgPhoto.getWidth() = " + ImgPhoto.getWidth() + " ImgPhoto.getHeight() = " + ImgPhoto.getHeight());
	    	Log.d("Background", "ImgPhoto.getCenterX() = " + ImgPhoto.getCenterX() + " photoX = " + photoX);
	    	Log.d("Background", "ImgPhoto.getCenterY() = " + ImgPhoto.getCenterY() + " photoY = " + photoY);
	    	Log.d("Background", "ImgPhoto.getScaleX() = " + ImgPhoto.getScaleX() + " ImgPhoto.getScaleY() = " + ImgPhoto.getScaleY());
			Log.d("Background", "ImgPhoto.getRealScaleX() = " + ImgPhoto.getRealScaleX() + " ImgPhoto.getRealScaleY = " + ImgPhoto.getRealScaleY());
			Log.d("Background", "ImgPhoto.getScaledWidth() = " + ImgPhoto.getScaledWidth() + " ImgPhoto.getScaledHeight() = " + ImgPhoto.getScaledHeight());
	    	
	        // Converts the photo's size into the background's source scale, e.g. photo scale 0.5,
	        // background scale 0.25 and source width 800 give 1600.
	        double stickerScaleW = ImgPhoto.getScaleX() / ImgWithHole.getScaleX() * ImgPhoto.getSrcWidth();               
	        double stickerScaleH = ImgPhoto.getScaleY() / ImgWithHole.getScaleY() * ImgPhoto.getSrcHeight();
	    	Log.d("Background", "ImgWithHole.getScaledWidth() = " + ImgWithHole.getScaledWidth() + " ImgWithHole.getScaledHeight() = " + ImgWithHole.getScaledHeight());
	    	Log.d("Background", "stickerScaleW = " + stickerScaleW + " stickerScaleH = " + stickerScaleH);
	                        
			double stickerAngle = ImgPhoto.getAngle();
			
			filter = new StickerFilter();
		    // Bundled backgrounds are stored relative to the external "/assets/sd/" folder; picked
		    // files keep their full path.
		    if(fullPath) {
		    	filter.setPath(backgroundName); 
		    } else {
		    	filter.setPath(backgroundName.replace(chooseProcessing.getExternalFilesDir(null).toString() + "/assets/sd/", ""));
		    }
		    filter.setX(photoX); 
		    filter.setY(photoY);
		    filter.setScaleH(stickerScaleH);
		    filter.setScaleW(stickerScaleW);
		    filter.setAngle(stickerAngle);
		    filter.setAlpha(255);
		    filter.setColor(Color.TRANSPARENT);
		    
		    filter.setBrightness(brightness);
		    filter.setHue(hue);
		    filter.setSaturation(saturation);
		    filter.setTemperature(temperature);
		    
		    filter.setReverseBlend(true); 
		    
		    ArrayList<Filter> FilterArray = new ArrayList<Filter>(); 
			FilterArray.add(filter); 
	    	Filter[] filters = new Filter[FilterArray.size()];
	    	FilterArray.toArray(filters);
	        Preset preset = new Preset();
	        preset.setFilters(filters);
	        PresetArray.add(preset);
		}
		return PresetArray;
	}

	@Override
	public void onStartLoad() {}
	
	@Override
	public void onBitmapReady(String aFileName) {		
		// Picked backgrounds have no grid item and are never locked, so no product ids are kept
		// and the OK panel opens unlocked.
		fullPath = true; 
		prepareFaceInHole(aFileName, null, false);
	}
	
	@Override
	public void onBitmapLoadError(String aFileName, boolean oom, String error) {}
}
