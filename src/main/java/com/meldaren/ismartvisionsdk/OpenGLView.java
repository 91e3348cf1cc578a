/*
 * GLSurfaceView that draws decoded YUV frames through a FrameRenderer and renders only on demand:
 * DisplayFrmae hands each frame to the renderer and requests a redraw, Clear, StartDisplay and
 * StopDisplay reset it, and GetYuvBufer returns a copy of the current frame. The renderer reads
 * videoStream and displayRate when it sends display parameters.
 */
package com.meldaren.ismartvisionsdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class OpenGLView extends GLSurfaceView {  
	private FrameRenderer renderer=null;
	int displayRate=100;
    public OpenGLView(Context context) {  
        this(context, null);  
    }  
  
    public OpenGLView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        setEGLContextClientVersion(2);  
        renderer=new FrameRenderer(this);  
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called.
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
	 * Returns the buffer the renderer hands back for reuse, or buf itself when there is no
	 * renderer.
	 */
	public byte[] DisplayFrmae(VideoStream aVideoStream, byte[] buf,
			int aWidth, int aHeight, int aPixelFormat,
			int aDisplayWidth, int aDisplayHeight) {
		byte[] ret = buf;
		if (videoStream != aVideoStream) {
			videoStream = aVideoStream;
		}
		if (renderer != null) {
			ret=renderer.exchangeFrame(buf, aWidth, aHeight, aPixelFormat, aDisplayWidth, aDisplayHeight);
			requestRender();

		}
		return ret;
	}

	public int Clear() {
		if (renderer!=null) {
			renderer.reset();
		}
		requestRender();
		return 0;
	}

	public byte[] GetYuvBufer() {
		byte[] ret=null;
		if (renderer!=null) {
			ret=renderer.copyFrame();
		}
		return ret;
	}
	
	
	/**
	 * Clamps the rate to 20 through 100, so 10 becomes 20 and 150 becomes 100; a change makes the
	 * renderer re-send display parameters on its next draw.
	 */
	public int SetDisplayRate(int aNewRate) {
		if(aNewRate<20){
			aNewRate=20;
		}else if(aNewRate>=100){
			aNewRate=100;
		}
		if (displayRate != aNewRate) {
			if (renderer != null) {
				displayRate=aNewRate;
				renderer.paramsChanged=true;
			}
		}
		return displayRate;
	}

}
