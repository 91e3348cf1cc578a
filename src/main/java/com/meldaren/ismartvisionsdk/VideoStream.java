/*
 * Decodes a camera's H.264 stream and shows it. OnDataCallBack copies each camera frame, turns its
 * timestamp into a presentation time and queues it on the dispatch thread. handleFrame feeds one
 * frame to the decoder, playVideoHead copies finished pictures into yuvQueue, and playNextFrame
 * shows the oldest one and reports it. StartStream must run before any frame can be decoded.
 * StopStream stops the camera stream, joins the thread, then releases the decoder under the same
 * lock that the two play methods hold.
 */
package com.meldaren.ismartvisionsdk;

import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.util.Log;

import com.dalberio.ipcamerapusher.DataCallback;
import com.dalberio.ipcamerapusher.RealData;
import com.dalberio.ipcamerapusher.RtspClass;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

/**
 * Live view of one camera: logs in through RtspClass, decodes the H.264 frames it sends, paces them
 * through a FrameDispatchThread, shows them on an OpenGLView and hands them to the app's callback.
 */
public class VideoStream implements DataCallback {
	/**
	 * Static, so every VideoStream shares one RtspClass, and each new VideoStream replaces it with
	 * one that reports to itself; the tests reach the current stream through it.
	 */
	static RtspClass mRtspServer;
	// decoded pictures waiting to be shown
	Vector<YuvImageInfo> yuvQueue = new Vector<>();

	private OpenGLView mDisplayView;
	private DataCallback mCallBack = null;
	private MediaCodec mDecoder = null;
	private FrameDispatchThread mDispatchThread = null;
	/**
	 * Remembered by StartStream so that StopStream stops the same stream type.
	 */
	private int mStreamType = 0;
	/**
	 * Increases for every frame received, including frames that arrive while no dispatch thread
	 * runs.
	 */
	private long mFrameId = 0;
	// reused for each decoded picture: YuvImageInfo keeps its own copy
	private byte[] mOutBytes = null;

	public VideoStream(OpenGLView aDisplayView) {
		mDisplayView = aDisplayView;
		mRtspServer = RtspClass.NewRtspClass(this);
	}

	/**
	 * Returns the camera's StartStream answer, or -1 when the login gives no handle or no decoder
	 * can be made.
	 */
	public long StartStream(int Channel, String loginAddr, String loginName, String password,
			int LoginPort, int StreamType) {
		// InitLogin answers 0 when it gives no handle, for example for an empty address; nothing
		// has been started yet, so returning here leaves nothing to undo.
		if (mRtspServer.InitLogin(Channel, loginAddr, loginName, password, LoginPort) == 0) {
			return -1;
		}
		mDisplayView.StartDisplay();
		try {
			mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (IOException e) {
			Log.e("VideoStream", "no h264 decoder", e);
			return -1;
		}
		// The decoder is set up for 1280x720 semi-planar output; playVideoHead reads the actual
		// picture size back from the output format.
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		mDecoder.configure(format, null, null, 0);
		mDecoder.start();
		// The thread starts only once the decoder runs, and the camera stream is started last, so
		// the first frames find both ready.
		mDispatchThread = new FrameDispatchThread(this, 0);
		mDispatchThread.start();
		mStreamType = StreamType;
		return mRtspServer.StartStream(StreamType);
	}

	public int StopStream() {
		// The camera stream stops first so that no more frames are enqueued while the thread and
		// decoder shut down; its answer is what StopStream returns.
		int ret = mRtspServer.StopStream(mStreamType);
		if (mDispatchThread != null) {
			mDispatchThread.stopRunning();
			try {
				mDispatchThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mDispatchThread = null;
		}
		// The object's lock waits for any running playVideoHead or playNextFrame; afterwards
		// playVideoHead sees a null mDecoder and returns at once.
		synchronized (this) {
			if (mDecoder != null) {
				mDecoder.stop();
				mDecoder.release();
				mDecoder = null;
			}
			yuvQueue.clear();
		}
		mDisplayView.StopDisplay();
		mRtspServer.Logout();
		return ret;
	}

	/**
	 * Returns the callback that it replaces.
	 */
	public DataCallback SetCallBack(DataCallback aCallBack) {
		DataCallback old = mCallBack;
		mCallBack = aCallBack;
		return old;
	}

	final void handleFrame(RealData frame, int type) {
		int index = mDecoder.dequeueInputBuffer(10000);
		if (index < 0) {
			Log.e("VideoStream", "no decoder input buffer, frame dropped id=" + frame.frameId);
			return;
		}
		ByteBuffer input = mDecoder.getInputBuffer(index);
		input.clear();
		// The whole frame goes into one input buffer, so a frame larger than that buffer makes put
		// throw BufferOverflowException.
		input.put(frame.data);
		mDecoder.queueInputBuffer(index, 0, frame.data.length, frame.pts, 0);
	}

	/**
	 * Takes every picture that the decoder has finished, waiting at most aWaitMs for the first.
	 */
	final synchronized void playVideoHead(int aWaitMs) {
		if (mDecoder == null) {
			return;
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true) {
			// aWaitMs becomes microseconds as a long, and every pass waits again, so the loop ends
			// only after a wait that yields no new picture.
			int index = mDecoder.dequeueOutputBuffer(info, aWaitMs * 1000L);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return;
			}
			// Other negative answers, such as a changed output format, carry no picture, so the
			// loop asks again.
			if (index < 0) {
				continue;
			}
			ByteBuffer buffer = mDecoder.getOutputBuffer(index);
			MediaFormat format = mDecoder.getOutputFormat();
			if (mCallBack != null) {
				// The app gets the decoder's own buffer before it is copied and released, so it
				// must not keep that buffer after returning.
				mCallBack.OnRecvYuVImage(format, buffer, info);
			}
			// The array is reallocated only when the size changes; it stays at 1,382,400 bytes for
			// every 1280x720 semi-planar picture.
			if (mOutBytes == null || mOutBytes.length != info.size) {
				mOutBytes = new byte[info.size];
			}
			RtspClass.BufferToByte(buffer, mOutBytes, info.size, 0);
			YuvImageInfo image = new YuvImageInfo(mOutBytes, format.getInteger(MediaFormat.KEY_WIDTH),
					format.getInteger(MediaFormat.KEY_HEIGHT),
					format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
			image.mPts = info.presentationTimeUs;
			// yuvQueue grows by one picture per pass and shrinks only through playNextFrame or
			// StopStream.
			yuvQueue.add(image);
			// Released only after the copy; false means the picture is not rendered to a surface.
			mDecoder.releaseOutputBuffer(index, false);
		}
	}

	final synchronized void playNextFrame() {
		if (yuvQueue.isEmpty()) {
			return;
		}
		// The picture size is also passed as the display size, so the view takes its path for a
		// picture that fills the display.
		YuvImageInfo image = yuvQueue.remove(0);
		mDisplayView.DisplayFrmae(this, image.mYuvBuffer, image.mWidht, image.mHeight,
				image.mYuvFormat, image.mWidht, image.mHeight);
		if (mCallBack != null) {
			mCallBack.OnRecvYuvByte(image.mYuvBuffer, image.mWidht, image.mHeight,
					image.mYuvFormat, (int) image.mPts);
		}
	}

	public int OnDataCallBack(long LoginHandle, int StreamType, byte[] data, int len,
			long timeStamp, int cmd) {
		RealData frame = new RealData();
		// Keeps its own array of the first len bytes; the app's callback still receives the
		// original array.
		frame.data = Arrays.copyOf(data, len);
		frame.timestamp = timeStamp;
		// Turns camera clock ticks into microseconds, multiplying before dividing so that no whole
		// tick is lost.
		frame.pts = timeStamp * 1000000L / VIDEO_CLOCK_RATE;
		frame.frameId = mFrameId++;
		frame.frameType = cmd;
		// Frames that arrive before StartStream or after StopStream are not decoded, but they
		// still reach the app's callback.
		if (mDispatchThread != null) {
			mDispatchThread.enqueue(frame);
		}
		if (mCallBack != null) {
			return mCallBack.OnDataCallBack(LoginHandle, StreamType, data, len, timeStamp, cmd);
		}
		return 0;
	}

	public int OnEvent(long LoginHandle, String StreamID, int type, int event, byte[] data,
			int len) {
		if (mCallBack != null) {
			return mCallBack.OnEvent(LoginHandle, StreamID, type, event, data, len);
		}
		return 0;
	}

	public int OnRecvAIFace(long LoginHandle, int Channel, String deviceID, byte[] jsonData,
			String szRequestTick, byte[] imgData, byte[] feature, Object obj) {
		if (mCallBack != null) {
			return mCallBack.OnRecvAIFace(LoginHandle, Channel, deviceID, jsonData, szRequestTick,
					imgData, feature, obj);
		}
		return 0;
	}

	/**
	 * playVideoHead and playNextFrame send pictures to mCallBack directly; these two methods only
	 * satisfy DataCallback and answer 0.
	 */
	public int OnRecvYuvByte(byte[] yuvData, int width, int height, int yuvFormat, int pts) {
		return 0;
	}

	public int OnRecvYuVImage(MediaFormat videoParam, ByteBuffer yuvData, MediaCodec.BufferInfo info) {
		return 0;
	}
}
