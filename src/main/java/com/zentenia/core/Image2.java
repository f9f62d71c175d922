package com.zentenia.core;

/**
 * An image handed to ProcessingCallback.onBitmapCreated; nothing here reads it.
 */
public class Image2 {
}
