/*
 * Draws a background fitted and centred in the view, with a photo fitted into a hole of that
 * background. addFaceInHole and addPhoto load each picture as an Img and call place, which sets
 * centres and scales from the view size. onSizeChanged places them again once the view has a size,
 * and onDraw draws the background and then the photo. The colour setters rebuild the matrix
 * through StickerFilter.colorMatrix for the background's paint only.
 */
package com.zentenia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zentenia.core.filters.StickerFilter;

/**
 * Shows a background fitted to the view with the photo over it, placed in the background's hole.
 * Brightness, hue, saturation and temperature change the background.
 */
public class FaceInHoleView extends View {
	private static final int MAX_SIZE = 1024;

	private Img faceInHole;
	private Img photo;
	/**
	 * {left, top, right, bottom} in the background's source pixels; read only while a photo is
	 * set.
	 */
	private double[] hole;
	private Paint faceInHolePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float brightness = 1f;
	private float hue = 0f;
	private float saturation = 1f;
	private float temperature = 0f;

	public FaceInHoleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A picture on the view: its centre and size in view pixels, its scale against the source file.
	 */
	public static class Img {
		private Bitmap bitmap;
		private int srcWidth;
		private int srcHeight;
		private float centerX;
		private float centerY;
		/**
		 * Maps source pixels, not decoded pixels, to view pixels.
		 */
		private float scale;

		Img(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			srcWidth = options.outWidth;
			srcHeight = options.outHeight;
			options.inJustDecodeBounds = false;
			// Integer division: a 3000 by 2000 file gives 2 and decodes at 1500 by 1000; files
			// whose longer side is under 2048 decode at full size.
			options.inSampleSize = Math.max(1, Math.max(srcWidth, srcHeight) / MAX_SIZE);
			bitmap = BitmapFactory.decodeFile(path, options);
		}

		void place(float centerX, float centerY, float scale) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.scale = scale;
		}

		void draw(Canvas canvas, Paint paint) {
			Matrix matrix = new Matrix();
			// Uses the real scale so that a subsampled bitmap still covers its full scaled size:
			// source 3000, bitmap 1500 and scale 0.2 give 600 view pixels from a factor of 0.4.
			matrix.setScale(getRealScaleX(), getRealScaleY());
			matrix.postTranslate(getMinX(), getMinY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		public float getMinX() {
			return centerX - getScaledWidth() / 2;
		}

		public float getMinY() {
			return centerY - getScaledHeight() / 2;
		}

		public float getMaxX() {
			return centerX + getScaledWidth() / 2;
		}

		public float getMaxY() {
			return centerY + getScaledHeight() / 2;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public int getWidth() {
			return bitmap.getWidth();
		}

		public int getHeight() {
			return bitmap.getHeight();
		}

		public float getScaledWidth() {
			return srcWidth * scale;
		}

		public float getScaledHeight() {
			return srcHeight * scale;
		}

		public float getScaleX() {
			return scale;
		}

		public float getScaleY() {
			return scale;
		}

		/** The scale of the loaded bitmap, which may be smaller than the source. */
		public float getRealScaleX() {
			return getScaledWidth() / getWidth();
		}

		public float getRealScaleY() {
			return getScaledHeight() / getHeight();
		}

		public int getSrcWidth() {
			return srcWidth;
		}

		public int getSrcHeight() {
			return srcHeight;
		}

		/** The photo is not rotated. */
		public float getAngle() {
			return 0f;
		}
	}

	public void addFaceInHole(String path) {
		faceInHole = new Img(path);
		place();
	}

	/** Places the photo, fitted and centred, in hole: {left, top, right, bottom} in background pixels. */
	public void addPhoto(String path, double[] hole) {
		photo = new Img(path);
		this.hole = hole;
		place();
	}

	public Img getPhoto() {
		return photo;
	}

	public Img getFaceInHole() {
		return faceInHole;
	}

	private void place() {
		// A photo added before the background gets placed later, when addFaceInHole calls place.
		if (faceInHole == null)
			return;
		// Before layout the width and height are 0, so the background's own size is used and its
		// scale becomes 1.
		float w = getWidth() > 0 ? getWidth() : faceInHole.srcWidth;
		float h = getHeight() > 0 ? getHeight() : faceInHole.srcHeight;
		// A 1000 by 1000 background in a 500 by 1000 view gets scale 0.5 and spans 500 by 500,
		// centred at (250, 500) with its top at 250.
		float scale = Math.min(w / faceInHole.srcWidth, h / faceInHole.srcHeight);
		faceInHole.place(w / 2, h / 2, scale);
		if (photo != null) {
			// Hole {100, 100, 300, 400} is 200 by 300, so a 400 by 400 photo gets min(0.5, 0.75) =
			// 0.5. Times the background's 0.5 that gives 0.25, centred at (100, 375) in the
			// example above.
			float photoScale = (float) Math.min((hole[2] - hole[0]) / photo.srcWidth, (hole[3] - hole[1]) / photo.srcHeight);
			photo.place(faceInHole.getMinX() + scale * (float) (hole[0] + hole[2]) / 2,
					faceInHole.getMinY() + scale * (float) (hole[1] + hole[3]) / 2, scale * photoScale);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		place();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (faceInHole != null)
			faceInHole.draw(canvas, faceInHolePaint);
		if (photo != null)
			photo.draw(canvas, photoPaint);
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		updateColors();
	}

	/** hue: degrees to turn the colours by. */
	public void setHue(float hue) {
		this.hue = hue;
		updateColors();
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
		updateColors();
	}

	/** temperature: from -1 (blue) to 1 (red). */
	public void setTemperature(float temperature) {
		this.temperature = temperature;
		updateColors();
	}

	private void updateColors() {
		ColorMatrix colorMatrix = StickerFilter.colorMatrix(brightness, hue, saturation, temperature);
		// The photo's paint keeps no filter, so these settings change only the background.
		faceInHolePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
	}
}
