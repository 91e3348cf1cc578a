/*
 * Interface the application implements to receive stream data, events, decoded YUV frames (as
 * bytes or as MediaCodec output) and AI face reports. RtspClass forwards OnDataCallBack, OnEvent
 * and OnRecvAIFace to the registered implementation.
 */
package com.dalberio.ipcamerapusher;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface DataCallback {
    /**
     * 90000 ticks per second, so at 25 fps one frame spans 3600 ticks.
     */
    public static final int VIDEO_CLOCK_RATE = 90000;
    public abstract int OnDataCallBack(long LoginHandle, int StreamType, byte[] data, int len, long timeStamp, int cmd);
    public int OnEvent(long LoginHandle, String StreamID, int type, int event, byte[] data, int len);
    public abstract int OnRecvYuvByte(byte[] yuvData, int width, int height,
                                      int yuvFormat, int pts);
    
    public abstract int OnRecvYuVImage(MediaFormat videoParam, ByteBuffer yuvData, MediaCodec.BufferInfo info);
    
    public abstract int OnRecvAIFace(long LoginHandle, int Channel, String deviceID, byte[] jsonData, String szRequestTick, 
    		byte[] imgData, byte[] feature, Object obj);
}
