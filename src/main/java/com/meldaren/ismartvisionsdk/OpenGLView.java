package com.meldaren.ismartvisionsdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLES 2 surface that redraws only on requestRender. Frames reach FrameRenderer through
 * DisplayFrmae.
 */
public class OpenGLView extends GLSurfaceView {  
	private FrameRenderer opglrend=null;
	int displayRate=100;
    public OpenGLView(Context context) {  
        this(context, null);  
    }  
  
    public OpenGLView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        setEGLContextClientVersion(2);  
        opglrend=new FrameRenderer(this);  
        setRenderer(opglrend);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

	public void StopDisplay() {
		Clear();
		requestRender();
	}

	VideoStream videoStream = null;
	public void StartDisplay() {
		Clear();
    }

	/**
	 * Returns the buffer passed in two calls earlier (null at first) for reuse. The buffer passed
	 * now must not be written until it comes back.
	 */
	public byte[] DisplayFrmae(VideoStream aVideoStream, byte[] buf,
			int bufLen, int lineSize, int aPixelFormat,
			int aDispType, int aQuailty) {
		byte[] ret = buf;
		if (videoStream != aVideoStream) {
			videoStream = aVideoStream;
		}
		if (opglrend != null) {
			ret=opglrend.exchangeFrame(buf, bufLen, lineSize, aPixelFormat, aDispType, aQuailty);
			requestRender();

		}
		return ret;
	}

	public int Clear() {
		if (opglrend!=null) {
			opglrend.reset();
		}
		requestRender();
		return 0;
	}

	public byte[] GetYuvBufer() {
		byte[] ret=null;
		if (opglrend!=null) {
			ret=opglrend.copyFrame();
		}
		return ret;
	}
	
	
	/**
	 * Clamps the rate to 20..100 and returns the rate in effect. Without a renderer, the new rate
	 * is not stored.
	 */
	public int SetDisplayRate(int aNewRate) {
		if(aNewRate<20){
			aNewRate=20;
		}else if(aNewRate>=100){
			aNewRate=100;
		}
		if (displayRate != aNewRate) {
			if (opglrend != null) {
				displayRate=aNewRate;
				opglrend.paramsChanged=true;
			}
		}
		return displayRate;
	}

}
