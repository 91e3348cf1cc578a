/*
 * Shows the latest YUV frame for an OpenGLView by passing it to VideoStream.mRtspServer's display
 * calls on the GL thread. exchangeFrame, called from the producer side, swaps the new buffer in,
 * returns the buffer given two calls earlier for reuse, and flags any size or format change so the
 * next onDrawFrame re-sends display parameters before drawing. reset drops both buffers and makes
 * the next draw only clear the surface. A failed display call also flags parameters, so they are
 * re-sent with the following frame.
 */
package com.meldaren.ismartvisionsdk;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class FrameRenderer implements GLSurfaceView.Renderer {
	private long lastDrawTime;
	private byte[] frame;
	/**
	 * Buffer from the previous swap, returned to the caller by the next exchangeFrame.
	 */
	private byte[] spareFrame;
	private boolean hasNewFrame;
	private int formatCode;
	private int frameWidth;
	private int frameHeight;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Set by reset so that the next onDrawFrame only clears the surface.
	 */
	private boolean resetPending;
	/**
	 * When set, the next successful draw sends the frame two more times; reset sets it again.
	 */
	private boolean needsRefresh;
	/**
	 * Cleared by reset; while false and no frame is held, draws only clear to black.
	 */
	private boolean hasDrawn;
	private int spare;
	private OpenGLView view;
	private boolean paused;
	/**
	 * Package-visible so OpenGLView can force display parameters to be re-sent after a rate
	 * change.
	 */
	boolean paramsChanged;
	private int viewWidth;
	private int viewHeight;

	FrameRenderer(OpenGLView glView) {
		view = glView;
		resetPending = false;
		needsRefresh = true;
		hasDrawn = false;
		hasNewFrame = false;
		frame = null;
		spareFrame = null;
		formatCode = 0;
		// These 1280x720 defaults last only until the first exchangeFrame, which replaces them and
		// sets paramsChanged if they differ.
		frameWidth = 1280;
		frameHeight = 720;
		displayWidth = 1280;
		displayHeight = 720;
		paramsChanged = false;
		viewWidth = 0;
		viewHeight = 0;
	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

	/**
	 * Records the surface size and flags parameters, so even without an attached stream the first
	 * draw once a stream exists sends them.
	 */
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		paramsChanged = true;
		if (view.videoStream != null) {
			VideoStream.mRtspServer.SetDisplayParam(formatCode, displayWidth,
					displayHeight, 0, 0, width, height, view.displayRate);
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glFinish();

	}

	public final void onDrawFrame(GL10 gl) {
		int result = 0;
		if (lastDrawTime == 0) {
			lastDrawTime = SystemClock.currentThreadTimeMillis();
		}
		long thisTime = SystemClock.currentThreadTimeMillis();

		// A pending reset wins over any held frame: the surface is cleared once and nothing else
		// is drawn.
		if (resetPending) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			gl.glFinish();
			resetPending = false;
			return;
		}
		// Before the first draw with no frame held, each request just clears to black.
		if (!hasDrawn) {
			if (frame == null) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				gl.glLoadIdentity();
				gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				gl.glFinish();
				return;
			}
		}
		lastDrawTime = thisTime;
		if (paramsChanged && view.videoStream != null) {
			paramsChanged = false;
			Log.i("onDrawFrame", "param change SetDisplayParam ..."
					+ viewWidth);
			VideoStream.mRtspServer.SetDisplayParam(formatCode, displayWidth,
					displayHeight, 0, 0, viewWidth, viewHeight, view.displayRate);
		}

		if (frame != null && view.videoStream != null) {
			if (hasNewFrame) {
				result = 0;
				// Frames already at display size go through DisplayFrame; others go through
				// DisplayFrameEx with half the display width as the last argument.
				if (frameWidth == displayWidth && frameHeight == displayHeight) {
					result = VideoStream.mRtspServer.DisplayFrame(frame,
							frameWidth, frameHeight, displayWidth);
				} else {
					result = VideoStream.mRtspServer.DisplayFrameEx(frame,
							frameWidth, frameHeight, displayWidth,
							displayHeight, (displayWidth / 2));
				}
				// A non-zero result flags parameters so the next draw calls SetDisplayParam before
				// displaying.
				if (result != 0) {
					Log.e("onDrawFrame",
							"DisplayFrame error,need reset param..."
									+ viewWidth);
					paramsChanged = true;
				} else {
					// On the first successful draw after construction or reset, the same frame is
					// sent two more times.
					if (needsRefresh || !hasDrawn) {
						needsRefresh = false;
						if (frameWidth == displayWidth
								&& frameHeight == displayHeight) {
							VideoStream.mRtspServer.DisplayFrame(frame,
									frameWidth, frameHeight, displayWidth);
							VideoStream.mRtspServer.DisplayFrame(frame,
									frameWidth, frameHeight, displayWidth);
						} else {
							VideoStream.mRtspServer.DisplayFrameEx(frame,
									frameWidth, frameHeight, displayWidth,
									displayHeight, (displayWidth / 2));
							VideoStream.mRtspServer.DisplayFrameEx(frame,
									frameWidth, frameHeight, displayWidth,
									displayHeight, (displayWidth / 2));
						}
					}
				}
				hasDrawn = true;
			}
		}
	}

	/**
	 * Dropping both buffers means the next exchangeFrame returns null, not a buffer from before
	 * the reset.
	 */
	public final int reset() {
		needsRefresh = true;
		resetPending = true;
		frame = null;
		hasDrawn = false;
		spareFrame = null;
		return 0;
	}

	/**
	 * YUV420 semi-planar maps to colour code 0 and every other format to 1. Any change in these
	 * values sets paramsChanged.
	 */
	public final byte[] exchangeFrame(byte[] buf, int aWidth, int aHeight,
			int aPixelFormat, int aDisplayWidth, int aDisplayHeight) {
		int color = 0;
		if (aPixelFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			color = 0;
		} else if (aPixelFormat == CodecCapabilities.COLOR_FormatYUV420Planar) {
			color = 1;
		} else {
			color = 1;
			Log.e("buffererror", "yuv color format error=" + aPixelFormat);
		}

		if (formatCode != color || frameWidth != aWidth
				|| frameHeight != aHeight || displayWidth != aDisplayWidth
				|| displayHeight != aDisplayHeight) {
			frameWidth = aWidth;
			frameHeight = aHeight;
			formatCode = color;
			displayWidth = aDisplayWidth;
			displayHeight = aDisplayHeight;
			paramsChanged = true;
			Log.i("videoparam", "param change to w=" + aWidth + ",h="
					+ aHeight + ",sw=" + displayWidth + ",sh=" + displayHeight
					+ ",format=" + formatCode);
		}

		// Example: with buffers A, B, C the calls return null, null and A; C is then drawn and B
		// kept as spare, so the returned buffer is neither the current nor the previous frame.
		byte[] oldFrame = spareFrame;
		spareFrame = frame;
		frame = buf;
		hasNewFrame = true;
		return oldFrame;
	}

	/**
	 * Returns a clone, so callers cannot change the array being drawn; null before any frame or
	 * after reset.
	 */
	public final byte[] copyFrame() {
		if (frame == null) {
			return null;
		}
		return frame.clone();
	}

}
