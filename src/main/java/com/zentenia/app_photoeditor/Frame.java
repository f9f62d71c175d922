package com.zentenia.app_photoeditor;

import java.nio.ByteBuffer;

/**
 * One recorded camera frame: NV21 data, or JPEG once rgbFormat.
 */
public class Frame {
	public int width;
	public int height;
	public int bufferSize;
	public ByteBuffer data;
	public boolean rgbFormat = false;
}
