/*
 * Keeps its own copy of one YUV image plus a second buffer filled by the RtspClass conversion
 * chosen by pixel format; for other formats both fields refer to the same copy.
 */
package com.meldaren.ismartvisionsdk;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.util.Log;

import com.dalberio.ipcamerapusher.RtspClass;

public class YuvImageInfo {
	public byte[] mYuvBuffer=null;
	public byte[] mNv21Buffer=null;
	public int mWidht=0;
	public int mHeight=0;
	public int mYuvFormat;
	// presentation time in microseconds, set by the decoder's owner
	public long mPts=0;
	public YuvImageInfo(byte[] aYuvBuffer,int aWidth, int aHeight, int aYuvFormat) {
		if (aYuvBuffer!=null) {
			// Cloning keeps the image apart from the caller's array; with a null buffer both
			// arrays stay null, while size and format are still stored.
			this.mYuvBuffer=aYuvBuffer.clone();
			if (aYuvFormat == CodecCapabilities.COLOR_FormatYUV420Planar) {
				mNv21Buffer=mYuvBuffer.clone();
				RtspClass.YV12toNV21(mYuvBuffer, mNv21Buffer, aWidth, aHeight, true);
			}else if (aYuvFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				mNv21Buffer=mYuvBuffer.clone();
				RtspClass.NV21ToNV12(mYuvBuffer, mNv21Buffer, aWidth, aHeight, true);
			}else{
				this.mNv21Buffer=this.mYuvBuffer;
				Log.e("YuvFormat", "color format error="+aYuvFormat);
			}
		}else{
			this.mYuvBuffer=null;
		}
		mWidht=aWidth;
		mHeight=aHeight;
		mYuvFormat=aYuvFormat;
	}
}
