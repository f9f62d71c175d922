/*
 * Draws one bitmap over another with a colour filter and a placement matrix. apply loads the
 * sticker file and uses reverseBlend to pick which bitmap is the base and which is placed. It
 * builds the colour change from colorMatrix plus an optional tint, then places the picture by
 * scaling it to scaleW by scaleH, centring it on the origin, rotating by angle and moving it to
 * the fractional point x, y of the base. The setters only store what apply reads; colorMatrix is
 * static and also drives FaceInHoleView's preview.
 */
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
 * scaleH its size in that one's pixels. Alpha, colour, brightness, hue, saturation and temperature are the sticker's.
 */
public class StickerFilter extends Filter {
	private String path;
	private double x;
	private double y;
	private double scaleW;
	private double scaleH;
	private double angle;
	private int alpha = 255;
	/**
	 * Any colour with zero alpha, such as this default, turns the tint off.
	 */
	private int color = Color.TRANSPARENT;
	private float brightness = 1f;
	private float hue = 0f;
	private float saturation = 1f;
	private float temperature = 0f;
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

	public void setHue(float hue) {
		this.hue = hue;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public void setReverseBlend(boolean reverseBlend) {
		this.reverseBlend = reverseBlend;
	}

	/** The colour change of brightness, hue (degrees), saturation and temperature (-1 blue to 1 red), as the preview shows it. */
	public static ColorMatrix colorMatrix(float brightness, float hue, float saturation, float temperature) {
		ColorMatrix colorMatrix = new ColorMatrix();
		// Brightness scales red, green and blue but leaves alpha, so 1 changes nothing.
		colorMatrix.setScale(brightness, brightness, brightness, 1);
		ColorMatrix step = new ColorMatrix();
		step.setSaturation(saturation);
		// postConcat applies each step after the earlier ones: brightness, saturation, hue, then
		// temperature.
		colorMatrix.postConcat(step);
		float c = (float) Math.cos(Math.toRadians(hue));
		float s = (float) Math.sin(Math.toRadians(hue));
		// At hue 0, c is 1 and s is 0, so each diagonal entry sums to 1 and every other entry to
		// 0, leaving colours unchanged.
		colorMatrix.postConcat(new ColorMatrix(new float[] {
				0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
				0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
				0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
				0, 0, 0, 1, 0 }));
		step = new ColorMatrix();
		// Temperature 0.5 scales red by 1.5 and blue by 0.5; 0 leaves both.
		step.setScale(1 + temperature, 1, 1 - temperature, 1);
		colorMatrix.postConcat(step);
		return colorMatrix;
	}

	@Override
	public Bitmap apply(Context context, Bitmap src) {
		// A relative path such as hat.png resolves under the external files dir as
		// assets/sd/hat.png.
		String file = path.startsWith("/") ? path : context.getExternalFilesDir(null) + "/assets/sd/" + path;
		Bitmap sticker = BitmapFactory.decodeFile(file);
		Bitmap base = reverseBlend ? sticker : src;
		Bitmap placed = reverseBlend ? src : sticker;

		ColorMatrix colorMatrix = colorMatrix(brightness, hue, saturation, temperature);
		if (Color.alpha(color) != 0) {
			ColorMatrix tint = new ColorMatrix();
			// The tint multiplies each channel by the colour's share of 255, after all the other
			// steps.
			tint.setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1);
			colorMatrix.postConcat(tint);
		}
		Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		stickerPaint.setAlpha(alpha);
		stickerPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

		Matrix matrix = new Matrix();
		// Maps the placed bitmap to scaleW by scaleH pixels: a 200-wide picture with scaleW 100
		// gets the factor 0.5.
		matrix.setScale((float) (scaleW / placed.getWidth()), (float) (scaleH / placed.getHeight()));
		// Centres it on the origin so the rotation turns it about its own centre.
		matrix.postTranslate((float) -scaleW / 2, (float) -scaleH / 2);
		matrix.postRotate((float) angle);
		// An x of 0.5 on an 800-wide base puts the centre at 400.
		matrix.postTranslate((float) (x * base.getWidth()), (float) (y * base.getHeight()));

		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The base fills the result first; the colour paint always goes on the sticker, whichever
		// side it is on.
		canvas.drawBitmap(base, 0, 0, reverseBlend ? stickerPaint : null);
		canvas.drawBitmap(placed, matrix, reverseBlend ? null : stickerPaint);
		return result;
	}
}
