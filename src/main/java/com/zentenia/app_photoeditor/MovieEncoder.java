/*
 * Encodes the frames held by a FrameSaver into a movie file at path/name on an AsyncTask
 * background thread. It uses a SequenceEncoder sized from frame 0 and given the frame count and
 * delay. Each frame bitmap is rotated 90 degrees, converted to an RGB Picture by fromBitmap and
 * handed to encodeNativeFrame. Start, per-frame progress and finish are reported through the
 * optional OnEncoding callback, which must be set before startEncoding for onStart to be seen.
 */
package com.zentenia.app_photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class MovieEncoder extends AsyncTask<Void, Integer, Integer> implements IEncoder {
	private static final String TAG = "ENCODER";
	private String path;
	private String name;
	private FrameSaver frameSaver;
	private Context context;

	private OnEncoding onEncoding;

	@Override
	public void setOnEncoding(OnEncoding onEncoding) {
		this.onEncoding = onEncoding;
	}

	public MovieEncoder(Context context, String path, String name, FrameSaver frameSaver) {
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
	protected Integer doInBackground(Void... params) {
		try {
			// The encoder's dimensions come from frame 0, so the saver must be non-empty and
			// getFrame(0) non-null before encoding starts.
			SequenceEncoder se = new SequenceEncoder(new File(path + "/" + name), frameSaver.getFrame(0).width, frameSaver.getFrame(0).height, frameSaver.getSize(), frameSaver.getDelay());

			for (int i = 0; i < frameSaver.getSize(); i++) {
				// Checked before each frame, so a cancel takes effect at the next frame boundary;
				// returning -1 skips se.finish(), and AsyncTask then calls onCancelled instead of
				// onPostExecute.
				if (isCancelled()) {
					return -1;
				}
				Bitmap frameBmp = frameSaver.getFrameBitmap(i);
				Frame frame = frameSaver.getFrame(i);
				if (frame != null) {
					// rotate the stored frame into portrait orientation
					Matrix matrix = new Matrix();

					matrix.postRotate(90);
					// Takes the width/2 by height/2 region starting at the origin and rotates it,
					// so a 640x480 frame gives a 240x320 bitmap; the source is recycled once the
					// copy exists.
					Bitmap tempBitmap = Bitmap.createBitmap(frameBmp, 0, 0, frame.width / 2, frame.height / 2, matrix, false);
					frameBmp.recycle();
					frameBmp = tempBitmap;
				}
				
				Log.d("MOVIE", "before encodeNativeFrame");
				se.encodeNativeFrame(fromBitmap(frameBmp));
				Log.d("MOVIE", "after encodeNativeFrame");
				// Safe to recycle here because fromBitmap has already copied every pixel into the
				// Picture.
				frameBmp.recycle();

				// Publishes the zero-based index, so the callback sees 0 after the first frame and
				// size-1 after the last.
				this.publishProgress(i);
			}
			se.finish();
		} catch (IOException e) {
			Log.e(TAG, "IO", e);
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (onEncoding != null) {
			onEncoding.onFinish(path + "/" + name);
		}
	}

	@Override
	protected void onCancelled() {
		if (onEncoding != null) {
			// A cancelled run reports an empty string instead of the output path.
			onEncoding.onFinish("");
		}
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (onEncoding != null) {
			int frameCount = values[0];
			onEncoding.onAddFrame(frameCount);
		}
	}

	public static Picture fromBitmap(Bitmap src) {
		// Allocates an RGB Picture matching the bitmap size and fills it through the two-argument
		// overload.
		Picture dst = Picture.create(src.getWidth(), src.getHeight(), ColorSpace.RGB);
		fromBitmap(src, dst);
		return dst;
	}

	// unpacks ARGB pixels into interleaved R, G, B samples of the first plane
	public static void fromBitmap(Bitmap src, Picture dst) {
		Log.d("MOVIE", "before fromBitmap");
		// Plane 0 of dst must hold at least 3*width*height ints; each pixel fills three
		// consecutive slots and its alpha byte is dropped.
		int[] dstData = dst.getPlaneData(0);
		int[] packed = new int[src.getWidth() * src.getHeight()];
		src.getPixels(packed, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

		for (int i = 0, srcOff = 0, dstOff = 0; i < src.getHeight(); i++) {
			for (int j = 0; j < src.getWidth(); j++, srcOff++, dstOff += 3) {
				int rgb = packed[srcOff];
				// For a pixel of 0xFF336699 this writes 51, 102 and 153.
				dstData[dstOff] = (rgb >> 16) & 0xff;
				dstData[dstOff + 1] = (rgb >> 8) & 0xff;
				dstData[dstOff + 2] = rgb & 0xff;
			}
		}
		Log.d("MOVIE", "after fromBitmap");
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
