package com.zentenia.core.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zentenia.core.Filter;

/**
 * Places one picture on another: the sticker over the image, or with reverse blend the image over
 * the sticker. x and y are the placed picture's centre as a fraction of the one under it, scaleW and
 * scaleH its size in that one's pixels. Alpha, colour and brightness are the sticker's.
 */
public class StickerFilter extends Filter {
	private String path;
	private double x;
	private double y;
	private double scaleW;
	private double scaleH;
	private double angle;
	private int alpha = 255;
	private int color = Color.TRANSPARENT;
	private float brightness = 1f;
	private boolean reverseBlend = false;

	public void setPath(String path) {
		this.path = path;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setScaleW(double scaleW) {
		this.scaleW = scaleW;
	}

	public void setScaleH(double scaleH) {
		this.scaleH = scaleH;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public void setReverseBlend(boolean reverseBlend) {
		this.reverseBlend = reverseBlend;
	}

	@Override
	public Bitmap apply(Context context, Bitmap src) {
		String file = path.startsWith("/") ? path : context.getExternalFilesDir(null) + "/assets/sd/" + path;
		Bitmap sticker = BitmapFactory.decodeFile(file);
		Bitmap base = reverseBlend ? sticker : src;
		Bitmap placed = reverseBlend ? src : sticker;

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setScale(brightness, brightness, brightness, 1);
		if (Color.alpha(color) != 0) {
			ColorMatrix tint = new ColorMatrix();
			tint.setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1);
			colorMatrix.postConcat(tint);
		}
		Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		stickerPaint.setAlpha(alpha);
		stickerPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

		Matrix matrix = new Matrix();
		matrix.setScale((float) (scaleW / placed.getWidth()), (float) (scaleH / placed.getHeight()));
		matrix.postTranslate((float) -scaleW / 2, (float) -scaleH / 2);
		matrix.postRotate((float) angle);
		matrix.postTranslate((float) (x * base.getWidth()), (float) (y * base.getHeight()));

		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, reverseBlend ? stickerPaint : null);
		canvas.drawBitmap(placed, matrix, reverseBlend ? null : stickerPaint);
		return result;
	}
}
