/*
 * Background task that decodes the image at a content URI and writes it as a JPEG at quality 90 to
 * fileName. The listener gets onStartLoad on the UI thread before the work starts. Afterwards it
 * gets either onBitmapReady or onBitmapLoadError, with the error text and whether memory ran out.
 */
package com.zentenia.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picked image into a JPEG file and tells its listener.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, String> {

	public interface OnCompleteListener {
		void onStartLoad();

		void onBitmapReady(String fileName);

		void onBitmapLoadError(String fileName, boolean oom, String error);
	}

	private Context context;
	private Uri uri;
	private String fileName;
	private OnCompleteListener listener;
	/**
	 * Set on the worker thread and read in onPostExecute to mark out-of-memory failures.
	 */
	private boolean oom = false;

	public ImageLoadTask(Context context, Uri uri, String fileName, OnCompleteListener listener) {
		this.context = context;
		this.uri = uri;
		this.fileName = fileName;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onStartLoad();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it can't decode, which becomes an error message.
			if (bitmap == null)
				return "not an image: " + uri;
			FileOutputStream os = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
			return null;
		} catch (OutOfMemoryError e) {
			oom = true;
			return e.toString();
		} catch (IOException e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// A null result means the file was written.
		if (error == null)
			listener.onBitmapReady(fileName);
		else
			listener.onBitmapLoadError(fileName, oom, error);
	}
}
