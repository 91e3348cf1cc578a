/*
 * Sits between a VideoStream and a camera-style PreviewCallback: it installs itself as the
 * stream's DataCallback, forwards each callback to the one it replaced, and also copies every
 * OnRecvYuvByte frame into a double buffer. A capture thread started by startPreview runs onTimer,
 * which takes the newest frame, converts it through RtspClass according to its pixel format and
 * passes it to onPreviewFrame. frontFrame is swapped under this object's monitor between producer
 * and consumer; oprFrame belongs to the producer and onTimer's local buffer to the consumer.
 * stopPreview puts the earlier callback back and waits for the thread.
 */
package com.meldaren.ismartvisionsdk;

import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.dalberio.ipcamerapusher.DataCallback;
import com.dalberio.ipcamerapusher.RtspClass;

import java.nio.ByteBuffer;

public class IPCYuvCapture implements DataCallback {
    private VideoStream videoStream=null;// set from outside
    private PreviewCallback previewCallback=null;
    private DataCallback backCallback=null; // callback the video stream had before, data is forwarded to it
    
    /**
     * Volatile because the capture thread polls it while other threads set and clear it.
     */
    volatile boolean previewRunning=false;

    private Thread capThread=null;

    /**
     * frontFrame is the hand-off slot; oprFrame is the producer's buffer, and onTimer creates a
     * third for the consumer.
     */
    private FrameBuffer frontFrame=new FrameBuffer(this);
    private FrameBuffer oprFrame=new FrameBuffer(this);
    /**
     * Time of the last accepted frame; starts at 0, so the first frame takes the over-500 ms path.
     */
    private long lastTime=0;

    private OpenGLView displayView;
    public IPCYuvCapture(VideoStream aVideoStream,PreviewCallback aPreviewCallback) {
    	setPreviewCallback(aPreviewCallback);
    	this.videoStream=aVideoStream;
    }

    
    public void setPreviewCallback(PreviewCallback aPreviewCallback){
    	previewCallback=aPreviewCallback;
    }
    
    public void onPreviewFrame(byte[] data,Camera aCamera) {
    	if (this.previewCallback!=null) {
    		this.previewCallback.onPreviewFrame(data, aCamera);
    	}
    }


    /**
     * Keeps the callback the stream returns as backCallback unless it is this object or the one
     * already kept, so repeated calls never make this object forward to itself.
     */
    public int SetCallBack() {
    	DataCallback newCallback=this.videoStream.SetCallBack(this);
    	if (newCallback==this.backCallback||newCallback==this) {
//    		already set
    	}else{
    		this.backCallback=newCallback;
    	}
		return 0;
	}

    /**
     * Returns at once if preview is already running; otherwise marks it running, before a stop can
     * come, and starts a new CaptureRunner thread.
     */
    public int startPreview() {
    	if (this.previewRunning) {
			return 0;
		}
    	SetCallBack();
    	capThread=new Thread(new CaptureRunner(this));
    	previewRunning=true;
    	capThread.start();
        return 0;
    }
    
    /**
     * Consumer loop: takes frontFrame in exchange for its own buffer whenever ready is set, clears
     * ready on what it took, and otherwise polls every 20 ms; it returns only once previewRunning
     * drops.
     */
    final int onTimer() {
    	FrameBuffer workFrame=new FrameBuffer(this);
    	byte[] tmpBuf=null;
    	while (previewRunning) {
    		if (frontFrame.ready) {
    			synchronized (this) {
    				FrameBuffer tmpFrame=workFrame;
    				workFrame=frontFrame;
    				frontFrame=tmpFrame;
					workFrame.ready=false;
				}
			}else{
				sleepBriefly(20);
				continue;
			}
    		// Both starting buffers are ready but hold no data, so the first swaps yield empty
    		// buffers, which are skipped.
    		if (workFrame.frameData==null) {
    			sleepBriefly(20);
				continue;
			}
    		// tmpBuf is reallocated only when its length differs from the frame's.
    		if (tmpBuf==null||tmpBuf.length!=workFrame.frameData.length) {
    			tmpBuf=new byte[workFrame.frameData.length];
    		}

    		// Planar and semi-planar frames are converted into tmpBuf; packed planar and unknown
    		// formats are passed on as they are and logged.
    		if (workFrame.format == CodecCapabilities.COLOR_FormatYUV420Planar) {
    			RtspClass.YV12toNV21(workFrame.frameData, tmpBuf, workFrame.width, workFrame.height, false);
    		}else if (workFrame.format == CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
    			tmpBuf=workFrame.frameData;
    			Log.d("YuvFormat", "color format error="+workFrame.format);
    		}else if (workFrame.format == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
    			RtspClass.NV21ToNV12(workFrame.frameData, tmpBuf, workFrame.width, workFrame.height, false);
    		}else{
    			tmpBuf=workFrame.frameData;
    			Log.d("YuvFormat", "color format error="+workFrame.format);
    		}

    		// The callback receives null for the camera.
    		onPreviewFrame(tmpBuf, null);
    	}
    	return 0;
    }
    private static boolean sleepBriefly(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

    /**
     * Puts the earlier callback (none when there was none) back on the stream, drops
     * previewCallback and stops the capture thread. Does nothing if no preview was started.
     */
    public int stopPreview() {
    	if (this.capThread!=null) {
			this.videoStream.SetCallBack(this.backCallback);
			this.previewCallback=null;
			stopCapture();
		}
        return 0;
    }
    /**
     * Waits for the capture thread to end, unless called on it, so that a later startPreview
     * starts a new one.
     */
    private int stopCapture(){
    	previewRunning=false;
    	if (capThread!=Thread.currentThread()) {
    		try {
    			// join returns only after the current onTimer iteration, including any conversion
    			// and callback, sees previewRunning false.
    			capThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	capThread=null;
    	return 0;
    } 

	/**
	 * This and the other DataCallback methods only forward to backCallback and return 0 whatever
	 * it returns.
	 */
	public int OnDataCallBack(long aLoginHandle, int aStreamType, byte[] aData,
			int aLen,long aTimeStamp,int aCmd) {
		if (this.backCallback != null) {
			this.backCallback.OnDataCallBack(aLoginHandle, aStreamType, aData, aLen, aTimeStamp,aCmd);
		}
		return 0;
	}
	public int OnEvent(long aLoginHandle, String aStreamID, int aType, int aEvent,
			byte[] aData, int aLen) {
		if (this.backCallback != null) {
			this.backCallback.OnEvent(aLoginHandle, aStreamID, aType, aEvent, aData, aLen);
		}
		return 0;
	}
	public int OnRecvYuVImage(MediaFormat aFormat, ByteBuffer aData,
			BufferInfo aBufferInfo) {
		if (this.backCallback != null) {
			this.backCallback.OnRecvYuVImage(aFormat, aData, aBufferInfo);
		}				
		return 0;
	}

	public int setPreviewDisplay(OpenGLView opengl) {
		return 0;
	}

	private static long currentTime() {
		return SystemClock.elapsedRealtime();
	}

    /**
     * Producer side: forwards first, then copies the bytes into oprFrame and swaps it into
     * frontFrame, so the consumer always works on a copy, never on the caller's array.
     */
    public int OnRecvYuvByte(byte[] aYuvByte, int aWidth, int aHeight,
			int aYuvFormat, int aPts) {
		if (this.backCallback != null) {
			this.backCallback.OnRecvYuvByte(aYuvByte, aWidth, aHeight, aYuvFormat, aPts);
		}
		// The producer's array is reallocated only when the frame size changes.
		if (oprFrame.frameData == null || oprFrame.frameData.length!=aYuvByte.length) {
			oprFrame.frameData=new byte[aYuvByte.length];
		}
		long thisTime=SystemClock.elapsedRealtime();
		// after 500 ms without an update, wait until the pending frame has been taken
		if ((thisTime-lastTime)>500) {
			synchronized (this) {
				// Example: if the last accepted frame came 600 ms ago and frontFrame is still
				// untaken, this frame is dropped and lastTime stays put, so later frames are
				// dropped too until onTimer takes it; within 500 ms a new frame replaces an
				// untaken one.
				if (frontFrame.ready) {
					return 0;
				}
			}
		}
		lastTime=thisTime;
		System.arraycopy(aYuvByte, 0, oprFrame.frameData, 0, aYuvByte.length);
		oprFrame.width=aWidth;
		oprFrame.height=aHeight;
		oprFrame.format=aYuvFormat;
		// ready is set before the swap, so the buffer is already marked when it becomes
		// frontFrame.
		oprFrame.ready=true;
		synchronized (this) {
			FrameBuffer tmpFrame=frontFrame;
			frontFrame = oprFrame;
			oprFrame = tmpFrame;
		}
		return 0;
	}
	public int OnRecvAIFace(long aLoginHandle, int aChannel, String aDeviceID,
			byte[] aJsonData, String aRequestTick, byte[] aImgData, byte[] aFeature, Object aObj) {
		if (this.backCallback != null) {
			this.backCallback.OnRecvAIFace(aLoginHandle, aChannel, aDeviceID, aJsonData, aRequestTick, aImgData, aFeature, aObj);
		}
		return 0;
	}
}
