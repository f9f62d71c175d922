/*
 * Merges the saved frames into one still image by drawing each onto a half-size canvas with
 * LIGHTEN blending, so every pixel keeps its brightest value across all frames. The result is
 * rotated 90 degrees and written as a JPEG to path/name. Work runs as an AsyncTask: onPreExecute
 * reports the output path, and doInBackground publishes each frame index while refreshing
 * processFrame. onPostExecute or onCancelled then call onFinish, the latter with an empty string.
 */
package com.zentenia.app_photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;

import java.io.FileOutputStream;

public class SlowShutterEncoding extends AsyncTask implements IEncoder {

	private String path;
	private String name;
	private FrameSaver frameSaver;
	private Context context;
	
	/**
	 * Replaced after every blended frame with a rotated copy of the running result, so it holds
	 * the image as it builds up.
	 */
	public Bitmap processFrame;

	private OnEncoding onEncoding;

	@Override
	public void setOnEncoding(OnEncoding onEncoding) {
		this.onEncoding = onEncoding;
	}

	public SlowShutterEncoding(Context context, String path, String name, FrameSaver frameSaver) {
		this.path = path;
		this.name = name;
		this.frameSaver = frameSaver;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (onEncoding != null) {
			onEncoding.onStart(path + "/" + name);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		System.gc();
		if (onEncoding != null) {
			onEncoding.onFinish(path + "/" + name);
		}
	}

	@Override
	protected void onCancelled() {
		System.gc();
		if (onEncoding != null) {
			onEncoding.onFinish("");
		}
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (onEncoding != null) {
			int frameCount = (Integer) values[0];
			onEncoding.onAddFrame(frameCount);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected Object doInBackground(Object... params) {
		// The output size comes from frame 0 of CameraPreviewActivity.frameSaver, not from the
		// frameSaver field; the canvas is half that width and height.
		Frame frame = CameraPreviewActivity.frameSaver.getFrame(0);
		
		Matrix matrix = new Matrix(); 
		matrix.postRotate(90);
		Matrix identityMatrix = new Matrix();
		Canvas finalCanvas = new Canvas();
		Bitmap mutableBitmap = Bitmap.createBitmap(frame.width / 2, frame.height / 2, Bitmap.Config.ARGB_8888);
		finalCanvas.setBitmap(mutableBitmap);
		Paint paint = new Paint();
		// every frame after the first is blended keeping the brighter pixel
		PorterDuffXfermode lighten = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
		for (int i = 0; i < frameSaver.getSize(); i++) {
			if (isCancelled()) {
				// Returns at the next frame boundary without writing a file, and AsyncTask then
				// calls onCancelled instead of onPostExecute.
				return params;
			}
			// Frame 0 is drawn with the default paint to seed the canvas; from then on, lighten
			// keeps the brighter of the existing and incoming pixels.
			if (i != 0) {
				paint.setXfermode(lighten);
			}
			Bitmap frameBmp = frameSaver.getFrameBitmap(i);
			finalCanvas.drawBitmap(frameBmp, identityMatrix, paint);
			// A new rotated copy is made for each frame; for a 640x480 frame the canvas is 320x240
			// and each copy is 240x320.
			processFrame = Bitmap.createBitmap(mutableBitmap, 0, 0, frame.width / 2, frame.height / 2, matrix, false);
			publishProgress(i);
		}
		Canvas newCanvas = new Canvas();
		Bitmap finalBitmap = Bitmap.createBitmap(mutableBitmap,0,0,frame.width / 2, frame.height / 2, matrix, false);
		newCanvas.setBitmap(finalBitmap);
		newCanvas.drawBitmap(finalBitmap, identityMatrix, paint);
		try {
		       FileOutputStream out = new FileOutputStream(path + "/" + name);
		       // Saved as a JPEG at quality 90; any failure while opening or writing the file is
		       // printed, and the task still finishes normally.
		       finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		       out.flush();
		       out.close();

		  } catch (Exception e) {
		       e.printStackTrace();
		  }
		return params;
	}

	@Override
	public void cancelEncoding(boolean mayInterruptIfRunning) {
		this.cancel(mayInterruptIfRunning);
	}

	@Override
	public void startEncoding() {
		execute();
	}
}
