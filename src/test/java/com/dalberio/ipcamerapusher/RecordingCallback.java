/*
 * Records every frame, event, face report and YUV byte array that the code under test passes to a
 * DataCallback, so tests can wait for them and inspect them. The lists are copy-on-write, so a
 * test thread can read them while decoder or dispatch threads add to them. await polls a list
 * until it holds enough entries.
 */
package com.dalberio.ipcamerapusher;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a DataCallback that keeps the arguments of every call that reaches it.
 */
public class RecordingCallback implements DataCallback {
    public final List<Object[]> frames = new CopyOnWriteArrayList<>();
    public final List<Object[]> events = new CopyOnWriteArrayList<>();
    public final List<Object[]> faces = new CopyOnWriteArrayList<>();
    public final List<byte[]> yuvBytes = new CopyOnWriteArrayList<>();

    public int OnDataCallBack(long LoginHandle, int StreamType, byte[] data, int len, long timeStamp, int cmd) {
        frames.add(new Object[] {LoginHandle, StreamType, data, len, timeStamp, cmd});
        // A nonzero answer lets tests check that a caller passes the callback's answer back, as
        // RtspClassTest does with 7.
        return 7;
    }

    public int OnEvent(long LoginHandle, String StreamID, int type, int event, byte[] data, int len) {
        events.add(new Object[] {LoginHandle, StreamID, type, event, data, len});
        return 7;
    }

    public int OnRecvYuvByte(byte[] yuvData, int width, int height, int yuvFormat, int pts) {
        // Cloned so that the record keeps the bytes as they were during the call, even if the
        // caller later reuses its array.
        yuvBytes.add(yuvData.clone());
        return 0;
    }

    public int OnRecvYuVImage(MediaFormat videoParam, ByteBuffer yuvData, MediaCodec.BufferInfo info) {
        return 0;
    }

    public int OnRecvAIFace(long LoginHandle, int Channel, String deviceID, byte[] jsonData, String szRequestTick,
            byte[] imgData, byte[] feature, Object obj) {
        faces.add(new Object[] {LoginHandle, Channel, deviceID, jsonData, szRequestTick, imgData, feature, obj});
        return 7;
    }

    /** Waits up to 10 s for at least count entries in list. */
    public static void await(List<?> list, int count) throws InterruptedException {
        // 1000 sleeps of 10 ms make the limit; the loop stops early once count is reached, and the
        // assertion fails with both numbers if it never is.
        for (int i = 0; i < 1000 && list.size() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue("waited for " + count + ", got " + list.size(), list.size() >= count);
    }
}
