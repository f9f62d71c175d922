/*
 * Home screen that shows the camera preview and, while recording is toggled on, hands each preview
 * frame to the shared FrameSaver. onResume opens the camera at its smallest preview size and feeds
 * frames through the preview callback, and onPause releases the camera. When recording stops, the
 * saver's frames go through allToRGB and play back in the FrameDecoderView. The export buttons
 * then give the saver to a GIF, MP4 or slow-shutter encoder, one at a time, with progress in the
 * status text. The gallery button picks a photo and opens BackgroundEraserActivity with it.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.rotepinc.back.pro.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.zentenia.core.Utils;

import java.io.IOException;

/**
 * The home screen: the camera preview, recording its frames into frameSaver, playing them and
 * exporting them as a GIF, an MP4 or a slow-shutter picture; the gallery opens the eraser.
 */
public class CameraPreviewActivity extends Activity {
	/**
	 * Static, so recorded frames outlive this activity; the encoders get this same instance.
	 */
	public static FrameSaver frameSaver = new FrameSaver();
	private static final int SELECT_PHOTO_CODE = 1;

	private Camera camera;
	private SurfaceView cameraPreview;
	private FrameDecoderView frameDecoderView;
	private TextView txtStatus;
	private IEncoder encoder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview);
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		frameDecoderView = (FrameDecoderView) findViewById(R.id.frameDecoder);
		txtStatus = (TextView) findViewById(R.id.txtStatus);

		frameSaver.setOnStateChanged(new FrameSaver.OnStateChanged() {
			@Override
			public void onRun() {
				frameDecoderView.stopAnimation();
				frameDecoderView.setVisibility(View.GONE);
			}

			@Override
			public void onStop(int frames) {
				// Frames are converted before playback starts, and playback and the encoders read
				// the converted frames.
				frameSaver.allToRGB();
				txtStatus.setText(getString(R.string.recorded, frames));
				frameDecoderView.setVisibility(View.VISIBLE);
				frameDecoderView.startAnimation();
			}

			@Override
			public void onAddFrame(int frames) {
				txtStatus.setText(getString(R.string.recording, frames));
			}
		});

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String folder = Utils.getFolderPath(getString(R.string.photoFolder));
				// One timestamped name per click; the export buttons add .gif, .mp4 or .jpg to it.
				String name = "frames_" + System.currentTimeMillis();
				switch (v.getId()) {
				case R.id.btnRecord:
					// The same button starts and stops recording.
					if (frameSaver.isRunning())
						frameSaver.stopSaver();
					else
						frameSaver.runSaver();
					break;
				case R.id.btnGif:
					startEncoding(new GIFEncoding(CameraPreviewActivity.this, folder, name + ".gif", frameSaver));
					break;
				case R.id.btnMovie:
					startEncoding(new MovieEncoder(CameraPreviewActivity.this, folder, name + ".mp4", frameSaver));
					break;
				case R.id.btnSlowShutter:
					startEncoding(new SlowShutterEncoding(CameraPreviewActivity.this, folder, name + ".jpg", frameSaver));
					break;
				case R.id.btnGallery:
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_PHOTO_CODE);
					break;
				}
			}
		};
		for (int id : new int[] { R.id.btnRecord, R.id.btnGif, R.id.btnMovie, R.id.btnSlowShutter, R.id.btnGallery })
			findViewById(id).setOnClickListener(onClick);
	}

	private void startEncoding(IEncoder newEncoder) {
		// Only one export runs at a time, none while recording, and none with no frames recorded.
		if (encoder != null || frameSaver.isRunning() || frameSaver.getSize() == 0)
			return;
		// Playback pauses while encoding and resumes in onFinish.
		frameDecoderView.stopAnimation();
		encoder = newEncoder;
		encoder.setOnEncoding(new OnEncoding() {
			@Override
			public void onStart(String path) {
				txtStatus.setText(getString(R.string.encoding, path));
			}

			@Override
			public void onAddFrame(int frame) {
				// The frame index is shown one-based out of the total, so index 0 of 40 reads as 1
				// of 40.
				txtStatus.setText(getString(R.string.encodingFrame, frame + 1, frameSaver.getSize()));
			}

			@Override
			public void onFinish(String path) {
				// Clearing the encoder lets the next export start and lets Back leave the screen
				// again.
				encoder = null;
				// An empty path means the encoding was cancelled.
				txtStatus.setText(path.length() == 0 ? getString(R.string.cancelled) : getString(R.string.saved, path));
				frameDecoderView.startAnimation();
			}
		});
		encoder.startEncoding();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on each resume because onPause releases it.
		camera = Camera.open();
		// the smallest preview size keeps the recorded frames small
		Camera.Parameters parameters = camera.getParameters();
		// Starts from the current preview size and keeps any supported size with a smaller pixel
		// area.
		Camera.Size smallest = parameters.getPreviewSize();
		for (Camera.Size size : parameters.getSupportedPreviewSizes())
			if (size.width * size.height < smallest.width * smallest.height)
				smallest = size;
		parameters.setPreviewSize(smallest.width, smallest.height);
		camera.setParameters(parameters);
		// Frame delay in whole milliseconds: 30 fps gives 1000 / 30 = 33.
		frameSaver.setDelay(1000 / parameters.getPreviewFrameRate());
		try {
			camera.setPreviewDisplay(cameraPreview.getHolder());
		} catch (IOException e) {
			new ExceptionHandler(e, "CameraPreview");
		}
		// Frames reach the saver only while it runs; the preview size is read again for each
		// frame.
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (frameSaver.isRunning()) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					frameSaver.addFrame(data, size.width, size.height);
				}
			}
		});
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// The callback is removed before release so that no frame arrives on a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		frameDecoderView.stopAnimation();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// While an export runs, Back cancels it instead of leaving the screen.
		if (encoder != null)
			encoder.cancelEncoding(true);
		else
			super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO_CODE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, BackgroundEraserActivity.class);
			// The picked image goes as a one-element URI array, with a flag telling the eraser it
			// came from this screen.
			intent.putExtra("uris", new Uri[] { data.getData() });
			intent.putExtra("start_from_camera", true);
			startActivity(intent);
		}
	}
}
