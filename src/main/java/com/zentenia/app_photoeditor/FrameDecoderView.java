/*
 * Plays the frames held by CameraPreviewActivity.frameSaver as an animation inside an ImageView.
 * startAnimation starts a thread running run(), which loops over every frame, builds a rotated
 * half-size copy and posts updateResults to the UI handler. That runnable swaps the new image in,
 * recycles the one it replaced, and reports the frame index through OnPlaying. After each frame
 * the thread sleeps for the saver's delay less the time spent building it, and it repeats until
 * stopAnimation clears the animating flag and interrupts it.
 */
package com.zentenia.app_photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

@SuppressLint("DrawAllocation")
public class FrameDecoderView extends ImageView implements Runnable {

	private Bitmap mPrevBitmap;
	private Bitmap mFrameBitmap;
	private Bitmap mRotatedBitmap;
	private Thread animationThread;

	private final Handler handler = new Handler();
	/**
	 * Written on the UI thread and read by the animation thread, which checks it after every
	 * frame.
	 */
	private boolean animating = false;
	private OnPlaying onPlaying;
	private int currentFrame = 0;
	private Long startTime;
	private Long endTime;
	private Long interval;

	public FrameDecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameDecoderView(Context context) {
		super(context);
	}

	public void setOnPlaying(OnPlaying onPlaying) {
		this.onPlaying = onPlaying;
	}

	/**
	 * Runs on the UI thread. The bitmap that was on screen is recycled right after the new one is
	 * set, so each frame is freed once it has been replaced.
	 */
	private final Runnable updateResults = new Runnable() {
		public void run() {
			if (animating) {
				Bitmap oldBitmap= null;
				try {
					if (mRotatedBitmap != null && !mRotatedBitmap.isRecycled()) {
						BitmapDrawable drawable = (BitmapDrawable) getDrawable();
						if (drawable != null) {
							oldBitmap = drawable.getBitmap();
						}
						setImageBitmap(mRotatedBitmap);

						if (oldBitmap != null) {
							oldBitmap.recycle();
						}
					}
					if (onPlaying != null) {
						onPlaying.onShowFrame(currentFrame);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing when the current bitmap has already been recycled, because drawing a
		// recycled bitmap throws.
		if(getDrawable() != null) {
			BitmapDrawable drawable = (BitmapDrawable) getDrawable();
			Bitmap oldBitmap = drawable.getBitmap();

			if (oldBitmap != null && !oldBitmap.isRecycled()) {
				super.onDraw(canvas);
			}
		}
	}

	public void startAnimation() {
		setAnimating(true);
		if (canStart()) {
			animationThread = new Thread(this);
			animationThread.start();
		}
	}

	public void stopAnimation() {
		setAnimating(false);
		if (animationThread != null) {
			animationThread.interrupt();
			animationThread = null;
		}
	}

	private boolean canStart() {
		return true;
	}

	@Override
	public void run() {
		// The frame count is read again on each pass, so frames added between passes are picked
		// up.
		do {
			int frameCnt = CameraPreviewActivity.frameSaver.getSize();
			for (int i = 0; i < frameCnt; i++) {
				try {
				startTime = System.nanoTime();
				Matrix m = new Matrix();
				m.postRotate(90);
				mFrameBitmap = CameraPreviewActivity.frameSaver.getFrameBitmap(i);
				Frame frame = CameraPreviewActivity.frameSaver.getFrame(i);
					if(frame != null && mFrameBitmap != null) {
						// The 90° matrix rotates the top-left width/2 by height/2 region; e.g. a
						// 1280x720 frame gives a 360x640 bitmap.
						mRotatedBitmap = Bitmap.createBitmap(mFrameBitmap, 0, 0, frame.width / 2,
								frame.height / 2, m, false);
						Log.d("loadBitmap", "get frame number " + i + "/" + frameCnt);
						currentFrame = i;
						handler.post(updateResults);
					}

				endTime = System.nanoTime();
				interval = endTime - startTime;
				Log.d("decode time", "decode time = " + interval);
				} catch(ArrayIndexOutOfBoundsException e){

				}
				try {
					// interval is in nanoseconds, so dividing by 1,000,000 gives milliseconds;
					// e.g. a 100 ms delay with 30 ms of work sleeps 70 ms, and work that takes
					// longer than the delay skips the sleep.
					int delay = CameraPreviewActivity.frameSaver.getDelay() - (int) (interval / 1000000);
					if (delay > 0) {
						Thread.sleep(delay);
						Log.d("loadBitmap", "after sleep");

					}
				} catch (InterruptedException e) {

				}

				// An interrupt from stopAnimation ends the sleep early; this check then leaves the
				// frame loop, and the while condition ends the thread.
				if (!isAnimating()) {
					break;
				}
			}

		} while (isAnimating());
	}

	public boolean isAnimating() {
		return animating;
	}

	private void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public interface OnPlaying {

		/**
		 * Called on the UI thread with the index of the frame just shown.
		 */
		void onShowFrame(int position);

		void onCancelled();
	}
}
