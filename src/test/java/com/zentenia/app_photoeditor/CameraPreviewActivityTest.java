/*
 * Records synthetic preview frames in CameraPreviewActivity and checks what each export writes.
 * Setup clicks record, feeds three NV21 frames through the shadow camera's preview callback,
 * clicks record again and feeds one more frame that must not be kept. export clicks a button and
 * polls the status text until it reads "Saved <path>". After each test the controller pauses,
 * stops and destroys the activity.
 */
package com.zentenia.app_photoeditor;

import static com.zentenia.app_photoeditor.TestSupport.assertColor;
import static com.zentenia.app_photoeditor.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.TextView;

import com.rotepinc.back.pro.R;

import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
	// Y, U, V of each frame, and its RGB; the bottom-right quarter of each frame is white
	private static final int[][] FRAMES = { { 81, 110, 181 }, { 91, 105, 99 }, { 56, 154, 124 } };
	/**
	 * Expected RGB of each frame, within assertFrame's tolerance of 12; for the first, Y 81, U
	 * 110, V 181 through ShadowYuvImage's conversion gives red 1.164 x 65 + 1.596 x 53, about 160.
	 */
	private static final int[] COLORS = { Color.rgb(160, 40, 39), Color.rgb(41, 120, 41), Color.rgb(40, 40, 99) };

	private ActivityController<CameraPreviewActivity> controller;
	private CameraPreviewActivity activity;
	private TextView status;

	@Before
	public void recordFrames() {
		controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
		activity = controller.get();
		status = (TextView) activity.findViewById(R.id.txtStatus);
		// Read by reflection so that its shadow can deliver preview frames; the preview size it
		// reports sets each frame's dimensions.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		activity.findViewById(R.id.btnRecord).performClick();
		for (int[] frame : FRAMES)
			shadowOf(camera).invokePreviewCallback(nv21(size.width, size.height, frame));
		activity.findViewById(R.id.btnRecord).performClick();
		shadowOf(camera).invokePreviewCallback(nv21(size.width, size.height, FRAMES[0]));
	}

	@After
	public void closeCamera() {
		controller.pause().stop().destroy();
	}

	/**
	 * NV21 layout: width x height luma bytes, then half as many interleaved V and U bytes, one
	 * pair for each 2 x 2 block of pixels. The bottom-right quarter is white and the rest takes
	 * the given colour.
	 */
	private static byte[] nv21(int width, int height, int[] yuv) {
		byte[] data = new byte[width * height * 3 / 2];
		for (int i = 0; i < data.length; i++) {
			boolean chroma = i >= width * height;
			int x = (chroma ? i - width * height : i) % width;
			// A chroma byte's row within its plane, doubled, is the luma row it covers: in a 4 x 4
			// frame, byte 20 is chroma offset 4, giving x 0 and y 2.
			int y = chroma ? (i - width * height) / width * 2 : i / width;
			boolean white = x >= width / 2 && y >= height / 2;
			// White is luma 235 with both chroma bytes at the neutral 128; even chroma bytes take
			// V and odd ones U, the NV21 order that ShadowYuvImage reads back.
			data[i] = (byte) (!chroma ? (white ? 235 : yuv[0]) : white ? 128 : i % 2 == 0 ? yuv[2] : yuv[1]);
		}
		return data;
	}

	private File export(int button) throws Exception {
		activity.findViewById(button).performClick();
		waitFor(() -> status.getText().toString().startsWith("Saved "));
		return new File(status.getText().toString().substring("Saved ".length()));
	}

	/** Frames come out upright at half size: the frame's white bottom-right quarter comes out bottom-left. */
	private static void assertFrame(int color, int upperRight, int lowerLeft) {
		assertColor(color, upperRight, 12);
		assertColor(Color.WHITE, lowerLeft, 12);
	}

	@Test
	public void recordedFramesPlayAndExportAsGif() throws Exception {
		// Exactly the three frames fed while recording were kept, not the one fed after it
		// stopped.
		assertEquals(FRAMES.length, CameraPreviewActivity.frameSaver.getSize());
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.frameDecoder).getVisibility());

		File gif = export(R.id.btnGif);
		// The GIF is read back with the JDK's ImageIO, and getNumImages(true) scans the whole
		// stream to count frames.
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(gif));
		assertEquals(FRAMES.length, reader.getNumImages(true));
		for (int i = 0; i < FRAMES.length; i++) {
			BufferedImage image = reader.read(i);
			// 120 x 160 is half the preview size, with width and height swapped because the frame
			// is turned upright.
			assertEquals(120, image.getWidth());
			assertEquals(160, image.getHeight());
			// (90, 40) lies in the coloured upper right, and (30, 120) in the lower left, where
			// the white quarter ends up.
			assertFrame(COLORS[i], image.getRGB(90, 40), image.getRGB(30, 120));
		}
	}

	@Test
	public void exportsMovieWithOneSampleAFrame() throws Exception {
		File mp4 = export(R.id.btnMovie);
		AbstractMP4DemuxerTrack track = new MP4Demuxer(NIOUtils.readableFileChannel(mp4)).getVideoTrack();
		assertEquals("avc1", track.getFourcc());
		assertEquals(FRAMES.length * 33, track.getDuration().multiplyS(1000)); // 1000 ms / 30 fps a sample
		AVCMP4Adaptor decoder = new AVCMP4Adaptor(track);
		for (int i = 0; i < FRAMES.length; i++) {
			// Each sample is read into a fresh 1 MiB buffer and decoded with the adaptor built
			// from the track.
			Picture picture = decoder.decodeFrame(track.nextFrame(ByteBuffer.allocate(1 << 20)), decoder.allocatePicture());
			assertArrayEquals(new int[] { 120, 160 }, new int[] { picture.getCroppedWidth(), picture.getCroppedHeight() });
			int[] luma = picture.getPlaneData(0);
			int w = picture.getPlaneWidth(0);
			// Luma is compared with the frame's Y value within 8, indexing row 40 by the plane
			// width w, not the cropped width.
			assertEquals(FRAMES[i][0], luma[40 * w + 90], 8);
			assertEquals(235, luma[120 * w + 30], 8);
		}
	}

	@Test
	public void slowShutterKeepsTheBrightestOfEachPixel() throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(export(R.id.btnSlowShutter).getPath());
		assertEquals(120, bitmap.getWidth());
		assertEquals(160, bitmap.getHeight());
		// Takes the largest value of each channel over the three colours: red max(160, 41, 40) =
		// 160, green max(40, 120, 40) = 120, blue max(39, 41, 99) = 99.
		assertFrame(Color.rgb(160, 120, 99), bitmap.getPixel(90, 40), bitmap.getPixel(30, 120));
	}

	@Test
	public void backCancelsTheExport() throws Exception {
		activity.findViewById(R.id.btnGif).performClick();
		// Back during the GIF export cancels the export, and the activity does not finish.
		activity.onBackPressed();
		waitFor(() -> status.getText().toString().equals("Cancelled"));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void galleryPhotoOpensTheEraser() {
		activity.findViewById(R.id.btnGallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.fromFile(new File("/sdcard/photo.jpg"));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent eraser = shadow.getNextStartedActivity();
		assertEquals(BackgroundEraserActivity.class.getName(), eraser.getComponent().getClassName());
		// The photo arrives as a one-element URI array, and the eraser is marked as started from
		// the camera.
		assertArrayEquals(new Uri[] { photo }, eraser.getParcelableArrayExtra("uris"));
		assertTrue(eraser.getBooleanExtra("start_from_camera", false));
	}
}
