/*
 * Encodes RGB Pictures into an H.264 video track of an MP4 file with jcodec. The constructor opens
 * the file and the muxer. encodeNativeFrame converts each picture to the encoder's colour space,
 * encodes it and adds it as a key frame stamped frameNo × delay ms. finish writes the sample entry
 * from the last frame's SPS/PPS lists and the header, then closes the file, so it is called once
 * after the last frame.
 */
package com.zentenia.app_photoeditor;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes RGB pictures as an H.264 MP4, each frame lasting delay ms.
 */
public class SequenceEncoder {
	/**
	 * A timescale of 1000 makes track units milliseconds, so delay is used directly as a duration.
	 */
	private static final int TIMESCALE = 1000;

	private SeekableByteChannel ch;
	private MP4Muxer muxer;
	private FramesMP4MuxerTrack outTrack;
	private H264Encoder encoder = new H264Encoder();
	private Transform transform;
	private Picture toEncode;
	private ByteBuffer out;
	private ArrayList<ByteBuffer> spsList = new ArrayList<ByteBuffer>();
	private ArrayList<ByteBuffer> ppsList = new ArrayList<ByteBuffer>();
	private int frameNo = 0;
	private int delay;

	public SequenceEncoder(File file, int width, int height, int frames, int delay) throws IOException {
		this.delay = delay;
		ch = NIOUtils.writableFileChannel(file);
		muxer = new MP4Muxer(ch, Brand.MP4);
		outTrack = muxer.addTrack(TrackType.VIDEO, TIMESCALE);
		// Output buffer of width * height * 6 bytes: 320x240 gives 460,800.
		out = ByteBuffer.allocate(width * height * 6);
		transform = ColorUtil.getTransform(ColorSpace.RGB, encoder.getSupportedColorSpaces()[0]);
	}

	public void encodeNativeFrame(Picture pic) throws IOException {
		// Created once at the first picture's size and reused for every later frame.
		if (toEncode == null)
			toEncode = Picture.create(pic.getWidth(), pic.getHeight(), encoder.getSupportedColorSpaces()[0]);
		transform.transform(pic, toEncode);
		out.clear();
		ByteBuffer result = encoder.encodeFrame(toEncode, out);
		// Cleared for each frame, so finish uses the last frame's parameter sets.
		spsList.clear();
		ppsList.clear();
		H264Utils.wipePS(result, spsList, ppsList);
		H264Utils.encodeMOVPacket(result);
		// Timestamp in ms: frame 3 with a delay of 40 gives 120.
		long pts = (long) frameNo * delay;
		outTrack.addFrame(new MP4Packet(result, pts, TIMESCALE, delay, frameNo, true, null, pts, 0));
		frameNo++;
	}

	public void finish() throws IOException {
		outTrack.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
		muxer.writeHeader();
		NIOUtils.closeQuietly(ch);
	}
}
