package com.zentenia.app_photoeditor;

public interface OnEncoding {
	void onStart(String path);

	void onAddFrame(int frame);

	/** path is "" when the encoding was cancelled. */
	void onFinish(String path);
}
