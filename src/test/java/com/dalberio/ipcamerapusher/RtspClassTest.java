/*
 * Exercises RtspClass directly with a RecordingCallback: YUV layout conversions and YuvImageInfo's
 * choice of buffer, a full camera session, login reuse and the -1 answers given while logged out,
 * device callbacks passed on to the app, and static helpers. setUp calls Free on a fresh object so
 * that every test begins with no login.
 */
package com.dalberio.ipcamerapusher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.meldaren.ismartvisionsdk.YuvImageInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtspClassTest {
    private RecordingCallback app;
    private RtspClass rtsp;

    @Before
    public void setUp() {
        app = new RecordingCallback();
        rtsp = RtspClass.NewRtspClass(app);
        rtsp.Free();
    }

    @Test
    public void convertsYuvLayouts() {
        // a 4x2 picture: 8 Y bytes, then two chroma planes of 2 bytes
        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8};
        // YV12 puts the V plane before the U plane and I420 the reverse; NV21 interleaves V,U
        // pairs and NV12 interleaves U,V pairs, so the letters show where each chroma byte ends
        // up.
        byte[] yv12 = {1, 2, 3, 4, 5, 6, 7, 8, 'v', 'V', 'u', 'U'};
        byte[] i420 = {1, 2, 3, 4, 5, 6, 7, 8, 'u', 'U', 'v', 'V'};
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 'v', 'u', 'V', 'U'};
        byte[] nv12 = {1, 2, 3, 4, 5, 6, 7, 8, 'u', 'v', 'U', 'V'};
        byte[] out = new byte[12];
        // The last argument false keeps the rows in order; both planar layouts give the same NV21
        // bytes.
        RtspClass.YV12toNV21(yv12, out, 4, 2, false);
        assertArrayEquals(nv21, out);
        out = new byte[12];
        RtspClass.I420ToNV21(i420, out, 4, 2, false);
        assertArrayEquals(nv21, out);
        RtspClass.NV21ToNV12(nv21, out, 4, 2, false);
        assertArrayEquals(nv12, out);
        // flipY leaves the Y plane of the output alone
        out = new byte[12];
        RtspClass.NV21ToNV12(nv21, out, 4, 2, true);
        // A fresh output array is needed here so that the untouched Y bytes show as zeros.
        assertArrayEquals(new byte[8], Arrays.copyOf(out, 8));

        // With format 21 the NV21 test bytes become NV12 by swapping each chroma pair, and the
        // input array is copied rather than kept.
        YuvImageInfo image = new YuvImageInfo(nv21, 4, 2, 21);
        assertNotSame(nv21, image.mYuvBuffer);
        assertArrayEquals(nv21, image.mYuvBuffer);
        assertArrayEquals(nv12, image.mNv21Buffer);
        // With format 19 the planar picture is converted to NV21.
        image = new YuvImageInfo(yv12, 4, 2, 19);
        assertArrayEquals(nv21, image.mNv21Buffer);
        // With format 20 there is no separate buffer: mNv21Buffer is the same array as mYuvBuffer.
        image = new YuvImageInfo(y, 4, 2, 20);
        assertSame(image.mYuvBuffer, image.mNv21Buffer);
    }

    @Test
    public void runsACameraSession() {
        // Every session call answers 0 while logged in; after Logout, StartStream answers -1
        // again.
        long handle = rtsp.InitLogin(0, "camera.local", "admin", "pw", 554);
        assertNotEquals(0, handle);
        assertEquals(0, rtsp.StartStream(0));
        assertEquals(0, rtsp.StartPush(0));
        assertEquals(0, rtsp.StartRecord("/tmp/rec.mp4", 60, 0, 0));
        assertEquals(0, rtsp.TakePicture("box", 640, new byte[16]));
        assertEquals(0, rtsp.TakePicture("box", 640, new byte[16], 80));
        assertEquals(0, rtsp.TakePictureEx("box", 640, new byte[16], 80));
        assertEquals(0, rtsp.WriteAUXStringEx("osd", "text", "osd2", "text2"));
        assertEquals(0, rtsp.RecvFaceReport(1));
        assertEquals(0, rtsp.StartPlayBackServer(8554, "u", "p"));
        assertEquals(0, rtsp.StopPlayBackServer());
        assertEquals(0, rtsp.StartPreRecordServer(8555, 1));
        assertEquals(0, rtsp.StopPreRecordServer(0));
        assertEquals(0, rtsp.UpgradeIPC(0, "/tmp/fw.bin"));
        assertEquals(0, rtsp.StopRecord(0));
        assertEquals(0, rtsp.StopPush());
        assertEquals(0, rtsp.StopStream(0));
        assertEquals(0, rtsp.SetDisplayParam(0, 1280, 720, 0, 0, 640, 360, 100));
        // 1280 * 720 * 3 / 2 = 1,382,400 bytes, a full 4:2:0 picture for a width and stride of
        // 1280.
        assertEquals(0, rtsp.DisplayFrame(new byte[1280 * 720 * 3 / 2], 1280, 720, 1280));
        assertEquals(0, rtsp.Logout());
        assertEquals(-1, rtsp.StartStream(0));
    }

    @Test
    public void reusesLoginByAddressAndGuardsWhileLoggedOut() {
        long first = rtsp.InitLogin(0, "camera.local", "admin", "pw", 554);
        // A second login to the same address gets the first handle back, even with another
        // channel, user, password and port; a new address gets a new nonzero handle.
        assertEquals(first, rtsp.InitLogin(1, "camera.local", "other", "other", 80));
        long second = rtsp.InitLogin(0, "camera2.local", "admin", "pw", 554);
        assertNotEquals(0, second);
        assertNotEquals(first, second);

        rtsp.Free();
        assertGuarded();
        // An empty address gives handle 0 and leaves the object logged out.
        assertEquals(0, rtsp.InitLogin(0, "", "admin", "pw", 554));
        assertGuarded();

        // While logged out, StopStream answers -1 for stream type 2 but 0 for type 3.
        assertEquals(-1, rtsp.StopStream(2));
        assertEquals(0, rtsp.StopStream(3));
        // Both display calls refuse a null frame with -100001.
        assertEquals(-100001, rtsp.DisplayFrame(null, 4, 2, 4));
        assertEquals(-100001, rtsp.DisplayFrameEx(null, 4, 2, 4, 2, 0));
        // the stand-in renderer refuses a frame with too few bytes for its size
        assertEquals(-1, rtsp.DisplayFrameEx(new byte[11], 4, 2, 8, 4, 0));
    }

    /**
     * The calls that need a login; each must answer -1.
     */
    private void assertGuarded() {
        assertEquals(-1, rtsp.StartStream(0));
        assertEquals(-1, rtsp.StartPlayBackServer(8554, "u", "p"));
        assertEquals(-1, rtsp.StopPlayBackServer());
        assertEquals(-1, rtsp.StartPreRecordServer(8555, 1));
        assertEquals(-1, rtsp.StopPreRecordServer(0));
        assertEquals(-1, rtsp.UpgradeIPC(0, "/tmp/fw.bin"));
    }

    @Test
    public void deviceCallbacksReachTheDataCallback() {
        byte[] frame = {0, 0, 0, 1, 0x65};
        // RtspClass hands back what the callback answers for frames and faces
        assertEquals(7, rtsp.OnDataCallBack(5, 0, frame, 5, 3600, 1));
        // The handle is recorded as a boxed Long, hence 5L.
        assertArrayEquals(new Object[] {5L, 0, frame, 5, 3600L, 1}, app.frames.get(0));

        // OnEvent answers 0 although the callback answers 7, and null data with length 0 reaches
        // the callback as the one-byte array {0}.
        assertEquals(0, rtsp.OnEvent(9, "cam", 2, 3, null, 0));
        assertArrayEquals(new Object[] {9L, "cam", 2, 3, new byte[] {0}, 0}, app.events.get(0));

        byte[] json = "{}".getBytes();
        byte[] jpeg = {1};
        byte[] feature = {2};
        assertEquals(7, rtsp.OnRecvAIFace(5, 1, "dev", json, "person", jpeg, feature, this));
        // Every argument of the face report, down to the caller's own object, arrives with equal
        // contents.
        assertArrayEquals(new Object[] {5L, 1, "dev", json, "person", jpeg, feature, this}, app.faces.get(0));
    }

    @Test
    public void deviceOnlyCallsRunOnTheStandIn() {
        assertEquals(0, RtspClass.DebugLog("debug line"));
        assertEquals(0, RtspClass.StartSearch("eth0"));
        assertEquals(0, RtspClass.StopSearch());
        assertEquals(0, RtspClass.ChangeLanIp("00:11", 0, "10.0.0.2", "255.0.0.0", "10.0.0.1", "10.0.0.1", ""));
        assertEquals(0, RtspClass.SetNetWorkDebug("localhost", "pw", 9000));
        // A 2x2 region at 0,0 of a 4x2 picture is cropped into 2 * 2 * 3 / 2 = 6 bytes.
        assertEquals(0, RtspClass.CropImage(new byte[12], 4, 2, 0, 0, 2, 2, new byte[6], 1));
        // After put the buffer's position is 4, yet the copy starts at its first byte, so
        // BufferToByte reads from the given offset rather than the position and answers the count
        // copied.
        ByteBuffer direct = ByteBuffer.allocateDirect(4).put(new byte[] {1, 2, 3, 4});
        byte[] out = new byte[3];
        assertEquals(3, RtspClass.BufferToByte(direct, out, 3, 0));
        assertArrayEquals(new byte[] {1, 2, 3}, out);
    }
}
