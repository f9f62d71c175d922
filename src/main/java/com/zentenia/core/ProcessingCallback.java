/*
 * Listener for an image job's start, its success with an output file, its failure, its
 * cancellation and the bitmaps it produces.
 */
package com.zentenia.core;

import android.graphics.Bitmap;

public interface ProcessingCallback {
	void onStart();

	void onSuccess(String outFileName);

	void onFail(Throwable e);

	void onCancelled();

	void onBitmapCreatedOpenCV();

	void onBitmapCreated(Image2 bitmap);

	void onBitmapCreated(Bitmap bitmap);
}
