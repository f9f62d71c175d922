/*
 * Buffers camera preview frames in native memory and converts them on demand for export. runSaver
 * discards old frames and marks the saver running. addFrame then copies each incoming byte array
 * into a freshly allocated native buffer until the cap is reached, and then calls stopSaver. The
 * listener hears each start, addition and stop. Frames arrive as NV21 bytes; YUVtoRGB or
 * getFrameBitmap replaces a frame in place with JPEG bytes, which getFrameBitmap decodes at half
 * size, and the delay value is read by the GIF encoder.
 */
package com.zentenia.app_photoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.zentenia.core.AllocationMemory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FrameSaver {

	/**
	 * onAddFrame and onStop both receive the current number of stored frames.
	 */
	public  static interface OnStateChanged {
		void onRun();
		void onStop(int frames);
		void onAddFrame(int frames);
	}
	
	/**
	 * addFrame stops the saver once the list holds this many frames.
	 */
	private int maxFrames = 15;
	private int state;
	public static int STATE_NOT_RUNNING = 0;
	public static int STATE_RUNNING = 1;
	public static int STATE_COMPRESSING = 2;
	private Long maxInterval;
	private Long interval, startTime, endTime;
	private OnStateChanged onStateChanged;
	
	private List<Frame> frames;
	private int delay;
	
	
	public FrameSaver() {
		state = STATE_NOT_RUNNING;
		frames = new ArrayList<Frame>();
		maxInterval = 1000000L;
		// Converts nanoseconds to whole units: 1000000 / 1000000 gives a default delay of 1.
		delay = (int) (maxInterval/(1000000));
	}
	
	public void setOnStateChanged(OnStateChanged onStateChanged) {
		this.onStateChanged = onStateChanged;
	}
	
	/**
	 * runSaver must have set startTime first, since the interval below unboxes it.
	 */
	public void addFrame(byte[] buffer, int width, int height){
		// A full list calls stopSaver again without storing the new frame.
		if (frames.size()>=maxFrames){
			stopSaver();
			return;
		}
		if (maxInterval==0){
			
		}
		endTime = System.nanoTime();
		interval = endTime-startTime;
		if (interval>maxInterval)
			startTime = System.nanoTime();
		Frame frame = new Frame();
		frame.width = width;
		frame.height = height;		
		frame.bufferSize = buffer.length;
		// Each Frame owns its native buffer; setFrame and clearFrames free it.
		frame.data =(ByteBuffer) AllocationMemory.allocNativeBufferWithoutGlobal(frame.bufferSize);
		frame.data.put(buffer);	
		frames.add(frame);
		if (onStateChanged!=null)
			onStateChanged.onAddFrame(frames.size());
		// Checking again after adding stops the saver on the frame that fills the list, for
		// example the 15th with the default cap.
		if (frames.size()>=maxFrames)
			stopSaver();
	}
	
	/**
	 * Out-of-range indexes are ignored. The old native buffer is freed before a new Frame is
	 * swapped in, so a previously fetched Frame at this index must not be used afterwards.
	 */
	public void setFrame(int frame_index, byte[] buffer, int width, int height, boolean format){
		if (frame_index <0 || frame_index>=frames.size())
			return;
		AllocationMemory.freeNativeBufferWithoutGlobal(frames.get(frame_index).data);
		Frame frame = new Frame();
		frame.width = width;
		frame.height = height;	
		frame.bufferSize = buffer.length;
		frame.data =(ByteBuffer) AllocationMemory.allocNativeBufferWithoutGlobal(frame.bufferSize);
		frame.data.put(buffer);	
		frame.rgbFormat = format;
		frames.set(frame_index, frame);
	}
	
	public Bitmap getFrameBitmap(int frame_index){
		Bitmap bmap = null;
		if (frame_index <0 || frame_index>=frames.size())
			return bmap;
		try {
			
			Frame frame=frames.get(frame_index); 
			
			// Conversion replaces the stored Frame, so it is fetched again to read the JPEG bytes.
			if (!frames.get(frame_index).rgbFormat){
				YUVtoRGB(frame_index);
				frame=frames.get(frame_index); 
			}			
			byte [] byData  =new  byte[frame.bufferSize];
			((java.nio.Buffer)frame.data).position(0);			
			frame.data.get(byData);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, so a 640x480 frame gives a 320x240 bitmap.
			options.inSampleSize = 2;
			bmap = BitmapFactory.decodeByteArray(byData, 0, byData.length, options);			
		} catch (Exception e){
			e.printStackTrace();
		}
		return bmap;
	}
	

	
	public void allToRGB(){
		for (int i=0;i<frames.size();i++){
			if (!frames.get(i).rgbFormat)
				YUVtoRGB(i);
		}		
	}
	
	/**
	 * Compresses the NV21 bytes to a JPEG at quality 90 and stores it through setFrame with the
	 * format flag set, so later calls skip this conversion.
	 */
	public void YUVtoRGB(int frame_index){
		if (frame_index <0 || frame_index>=frames.size())
			return;
		Frame frame = frames.get(frame_index);		
		
		byte [] byData  =new  byte[frame.bufferSize];
		((java.nio.Buffer)frame.data).position(0);
		frame.data.get(byData);			
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuvimage = new YuvImage(byData, ImageFormat.NV21, frame.width, frame.height, null);
        yuvimage.compressToJpeg(new Rect(0, 0, frame.width, frame.height), 90, baos);
        byte[] imageBytes = baos.toByteArray();
        
        setFrame(frame_index,imageBytes,frame.width, frame.height, true);

	}

	
	public Frame getFrame(int frame_index){
		if (frame_index <0 || frame_index>=frames.size())
			return null;
		return frames.get(frame_index);		
	}
	
	public int getSize(){
		Log.d("loadBitmap", "FrameSaver getSize = "+frames.size());
		return frames.size();
	}
	
	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Frees every native buffer before emptying the list.
	 */
	public void clearFrames(){
		Log.d("loadBitmap", "clearFrames");
		for (int i=0;i<frames.size();i++)
			AllocationMemory.freeNativeBufferWithoutGlobal(frames.get(i).data);
		frames.clear();		
	}
	
	public void runSaver(int max_frames){
		maxFrames = 50;
		// Starting discards frames from an earlier run.
		clearFrames();		
		state = STATE_RUNNING;
		startTime = System.nanoTime();
		
		if (onStateChanged!=null)
			onStateChanged.onRun();
	}
	
	public void runSaver(){
		runSaver(15);
	}
	
	public void stopSaver(){	
		state = STATE_NOT_RUNNING;
		
		if (onStateChanged!=null)
			onStateChanged.onStop(frames.size());
	}
	
	public boolean isRunning(){
		return state == STATE_RUNNING;
	}
	
	public boolean isStopping(){
		return state == STATE_NOT_RUNNING;
	}



}
