/*
 * Writes the saved frames to a looping animated GIF file on a background thread through AsyncTask.
 * startEncoding runs the task, and onPreExecute and onPostExecute report the target path to the
 * OnEncoding listener. doInBackground decodes, rotates and encodes each frame while publishing its
 * index, builds the GIF in memory, then writes it to path/name. A cancel noticed between frames
 * returns without writing the file, and onCancelled reports an empty path.
 */
package com.zentenia.app_photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class GIFEncoding extends AsyncTask implements IEncoder {
	private String path, name;
	private FrameSaver frameSaver;
	private OnEncoding onEncoding;
	private Context context;
	@Override
	public void setOnEncoding(OnEncoding onEncoding) {
		this.onEncoding = onEncoding;
	}
	
	public GIFEncoding(Context context,String path, String name, FrameSaver frameSaver){
		super();	 
		this.path = path;
		this.name = name;
		this.frameSaver = frameSaver;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (onEncoding!=null)
			onEncoding.onStart(path+"/"+name);
	}

	@Override
	protected void onPostExecute(Object result) {
		System.gc();
		if (onEncoding!=null)
			onEncoding.onFinish(path+"/"+name);
	}
	
	@Override
	protected void onCancelled() {
		System.gc();
		if (onEncoding!=null)
			onEncoding.onFinish("");
		super.onCancelled();
	}
	

	@Override
	protected void onProgressUpdate(Object... values) {
		if (onEncoding!=null){
			// The value is the zero-based index of the frame just encoded.
			int value = (Integer) values[0];
		    onEncoding.onAddFrame(value);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected Object doInBackground(Object... params) {	
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.start(bos);
		// setRepeat(0) makes the GIF loop indefinitely.
		encoder.setDelay(frameSaver.getDelay());
		encoder.setQuality(10);
		encoder.setRepeat(0);
		
		for (int i=0;i<frameSaver.getSize();i++){
			 if (isCancelled())
				 return params;
			 // Converts the frame to JPEG if needed and decodes it at half size.
			 Bitmap bmp  = frameSaver.getFrameBitmap(i);			
			 // Dimensions come from CameraPreviewActivity.frameSaver, not this task's frameSaver.
			 Frame frame = CameraPreviewActivity.frameSaver.getFrame(i);
			 if (frame!=null){
	            Matrix matrix = new Matrix();
	            matrix.postRotate(90);
	            // Half width and height match the half-size decode, and the 90 degree rotation
	            // swaps them, so a 640x480 frame becomes a 240x320 image.
	            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, frame.width/2, frame.height/2, matrix, false);
				bmp.recycle();
				bmp=rotated;
			 }
	         encoder.addFrame(bmp);     	         
	         // Recycled after encoding to release its pixels before the next frame is decoded.
	         bmp.recycle();
	         publishProgress(i);	
		}
		
		System.gc();
		
		
		encoder.finish();
		// The whole GIF stays in memory until this single write.
		byte[] data = bos.toByteArray();
		
		try {
			 FileOutputStream fos = new FileOutputStream(path+"/"+name);
            fos.write(data);
            fos.flush();
            fos.close();    
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return params;
	}

	@Override
	public void cancelEncoding(boolean mayInterruptIfRunning) {
		cancel(mayInterruptIfRunning);
	}
	
	@Override
	public void startEncoding() {
		// An AsyncTask can execute only once, so each encoding needs a new GIFEncoding.
		execute();
	}
}
