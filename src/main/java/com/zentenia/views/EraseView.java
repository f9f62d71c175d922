/*
 * Shows a bitmap scaled to the view and erases it by touch: manual mode clears pixels along a
 * finger stroke, cut-path mode clears everything outside a traced outline, and auto mode starts a
 * background flood fill from the touched point. Each gesture is tracked twice, in screen
 * coordinates for the preview in onDraw and in bitmap coordinates for the edit that touch_up draws
 * into mBitmap. setImageBitmap supplies the bitmap and canvas that drawing and erasing rely on.
 */
package com.zentenia.views;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings ("unused")
public class EraseView extends View {
	public static final int MODE_AUTO = 0;
	public static final int MODE_MANUAL = 1;
	public static final int MODE_CUT_PATH = 2;
	
	private int strokeWidth = 25;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Path mScaledPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private Paint mDashPaint;

	private int mode = MODE_CUT_PATH;
	private ProgressDialog progressBar;
	
	// Last accepted point in screen (mX, mY) and bitmap (smX, smY) coordinates.
	private float mX, mY;
	private float smX, smY;
	private float sx, sy;
	// Moves under this many screen pixels on both axes are skipped.
	private static final float TOUCH_TOLERANCE = 4;
	
	// The matrix maps bitmap point p to scale * (p + offset); touches map back with screen / scale
	// - offset.
	private int offsetX = 0;
	private int offsetY = 0;
	private float scale = 1;
	private Matrix matrix;
	private boolean calculated = false;
	private Context context;
	
	public EraseView(Context context) {
		super(context);
		this.context = context;
		initGraphics();
	}
	
	public EraseView(Context context, AttributeSet attrs) {
	    super(context, attrs);
		this.context = context;
	    initGraphics();
	}
	
	public EraseView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		this.context = context;
	    initGraphics();
	}
	
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		mPaint.setStrokeWidth(strokeWidth);
	}
	
	public int getMode() {
		return mode;
	}


	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void initGraphics() {
		mPath = new Path();
		mScaledPath = new Path();
		mPaint = new Paint();

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeWidth);
		// CLEAR makes whatever this paint draws into mBitmap transparent instead of painted.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		
		mDashPaint = new Paint();
		mDashPaint.setAntiAlias(true);
		mDashPaint.setFilterBitmap(true);
		mDashPaint.setDither(true); 

		mDashPaint.setStyle(Paint.Style.STROKE);
		mDashPaint.setPathEffect(new DashPathEffect(new float[]{5, 7}, 0));
		mDashPaint.setStrokeWidth(5);
		mDashPaint.setColor(Color.WHITE);

		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCanvas != null) {
			// Done here because the view size is known by drawing time. A 540x960 bitmap in a
			// 1080x1920 view gives fitScale 2 and, being narrower than the view, scale 2; a
			// 2160x1000 bitmap gives fitScale 1.92 but, being wider, scale 1.
			if (!calculated) {
				matrix = new Matrix();
				float fitScale = (float) Math.max(1.0*getWidth()
						/ mBitmap.getWidth(), 1.0*getHeight() / mBitmap.getHeight());
				if (mBitmap.getWidth() > getWidth())
					scale = Math.min(fitScale, 1f);
				else
					scale = Math.max(fitScale, 1f);
				matrix.preScale(scale, scale);
				matrix.preTranslate(offsetX, offsetY);
				calculated = true;
			}
			canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
			
			if (mode==MODE_CUT_PATH)
				canvas.drawPath(mPath, mDashPaint);
			else
				canvas.drawPath(mPath, mPaint);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void setImageBitmap(Bitmap bm) {
		calculated = false;
		// Canvas needs a mutable bitmap, and erasing needs an alpha channel.
		mBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		mBitmap.setHasAlpha(true);
	    Log.d("EraseView", "mBitmap width = "+mBitmap.getWidth() + " height = " + mBitmap.getHeight());
	    Log.d("EraseView", "image width = "+getWidth() + " height = " + getHeight());
		mCanvas = new Canvas(mBitmap);
    }


	public Bitmap getImageBitmap() {
	    return mBitmap;
    }

	private void touch_start(float x, float y) {
		sx = x / scale - offsetX;
		sy = y / scale - offsetY;

		mPath.reset();
		mPath.moveTo(x, y);
		mScaledPath.reset();
		mScaledPath.moveTo(sx, sy);
		mX = x;
		mY = y;
		smX = sx;
		smY = sy;
	}
	
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		sx = x / scale - offsetX;
		sy = y / scale - offsetY;
		// Each accepted point adds a curve with the last point as control and the midpoint as end,
		// the same in both paths so preview and edit match.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			mScaledPath.quadTo(smX, smY, (sx + smX) / 2, (sy + smY) / 2);
			smX = sx;
			smY = sy;
		}
	}
	
	private void touch_up() {
		mPath.lineTo(mX, mY);
		mScaledPath.lineTo(smX, smY);
		// commit the path to our offscreen
		if (mCanvas != null) {
			// Width in bitmap pixels so the cleared band looks strokeWidth wide on screen: 25 at
			// scale 2 gives 12.5. It is restored afterwards because the preview in onDraw uses
			// this paint too.
			mPaint.setStrokeWidth(strokeWidth / scale);
			// The inverse fill clears every pixel outside the closed outline.
			if (mode == MODE_CUT_PATH) {
				mPaint.setStyle(Paint.Style.FILL);
				mScaledPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
			}
			else {
				mPaint.setStyle(Paint.Style.STROKE);
				mScaledPath.setFillType(Path.FillType.EVEN_ODD);
			}
			mCanvas.drawPath(mScaledPath,  mPaint);
			mPaint.setStrokeWidth(strokeWidth);
		}
		// kill this so we don't double draw
		mPath.reset();
		mScaledPath.reset();
	}
	private EraseTask eraseTask;
	
	// Runs the flood fill off the UI thread; eraseTask holds at most one running task.
	public class EraseTask extends AsyncTask<Void, Integer, Void> {
		private Bitmap bitmap;
		private Bitmap erasedBitmap;
		private int x;
		private int y;
		private boolean finished = false;
		public EraseTask(Bitmap bitmap,int x, int y) {
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
		}
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(context, "", "please wait...", true, false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			erasedBitmap = EraseViewUtil.getAutoErasedBitmap(bitmap, x, y);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// On the UI thread; a new canvas points later strokes at the new bitmap.
			mBitmap = erasedBitmap;
			mCanvas = new Canvas(mBitmap);
			invalidate();
			finished = true;
			progressBar.dismiss();
		}
		public boolean isFinished() {
			return finished;
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Any auto-mode event, moves included, starts a task when none is running; others are
		// dropped.
		if (mode==MODE_AUTO) {
			x = x / scale - offsetX;
			y = y / scale - offsetY;
			if (eraseTask == null || eraseTask.isFinished()) {
				eraseTask = new EraseTask(mBitmap, (int)x, (int)y);
				eraseTask.execute();
			}
		}
		else
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
		}
		// Returning true keeps move and up events coming.
		return true;
	}


	


	
}
