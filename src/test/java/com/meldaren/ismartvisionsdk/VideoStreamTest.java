/*
 * Drives VideoStream end to end with a Robolectric H.264 decoder that copies input to output.
 * Pictures sent through the shared RtspClass must reach the app's callback and the view in order
 * and stop after StopStream, and a failed login must stop StartStream. A third test reaches into
 * OpenGLView's renderer to check when display parameters are sent again and how SetDisplayRate
 * limits its value. picture and send are shared with IPCYuvCaptureTest.
 */
package com.meldaren.ismartvisionsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalberio.ipcamerapusher.RecordingCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class VideoStreamTest {
    /**
     * 1280 * 720 Y bytes plus half as many chroma bytes: 921,600 + 460,800 = 1,382,400.
     */
    static final int PICTURE = 1280 * 720 * 3 / 2;

    private OpenGLView view;
    private VideoStream stream;
    private RecordingCallback app;

    /** One 1280x720 semi-planar picture: Y bytes 0, chroma pairs (1, 2), the first byte marked. */
    static byte[] picture(int mark) {
        byte[] bytes = new byte[PICTURE];
        for (int i = 1280 * 720; i < PICTURE; i += 2) {
            bytes[i] = 1;
            bytes[i + 1] = 2;
        }
        // The mark tells pictures apart; it sits in the Y plane, which the preview conversion
        // leaves alone.
        bytes[0] = (byte) mark;
        return bytes;
    }

    /** Sends a picture as the native library sends a frame. */
    static void send(byte[] frame, long timeStamp) {
        // Goes to the RtspClass of the most recently built VideoStream, with handle 1, stream type
        // 0 and cmd 1.
        VideoStream.mRtspServer.OnDataCallBack(1, 0, frame, frame.length, timeStamp, 1);
    }

    @Before
    public void setUp() {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(
                1 << 21, 1 << 21, (in, out) -> out.put(in)));
        view = new OpenGLView(RuntimeEnvironment.getApplication());
        stream = new VideoStream(view);
        app = new RecordingCallback();
        // Null, because a new stream has no callback to replace.
        assertNull(stream.SetCallBack(app));
    }

    @Test
    public void showsCameraFramesUntilStopped() throws Exception {
        assertEquals(0, stream.StartStream(0, "camera.local", "admin", "pw", 554, 0));
        byte[] first = picture(1);
        byte[] second = picture(2);
        send(first, 0);
        // 3600 camera ticks after the first frame, so presentation times increase.
        send(second, 3600);
        RecordingCallback.await(app.yuvBytes, 2);
        assertArrayEquals(first, app.yuvBytes.get(0));
        assertArrayEquals(second, app.yuvBytes.get(1));
        // The view holds the last picture shown.
        assertArrayEquals(second, view.GetYuvBufer());
        // app.frames counts raw frames passed on by OnDataCallBack, while app.yuvBytes counts
        // decoded pictures.
        assertEquals(2, app.frames.size());

        assertEquals(0, stream.StopStream());
        // After StopStream there is no dispatch thread, so this frame is not decoded and yuvBytes
        // stays at 2.
        send(picture(3), 7200);
        Thread.sleep(500);
        assertEquals(2, app.yuvBytes.size());
        // StopStream also logged out, so RtspClass refuses a new stream.
        assertEquals(-1, VideoStream.mRtspServer.StartStream(0));
    }

    @Test
    public void startFailsWithoutLogin() {
        // An empty address makes InitLogin answer 0, so StartStream gives -1 before the display or
        // decoder starts.
        assertEquals(-1, stream.StartStream(0, "", "admin", "pw", 554, 0));
    }

    @Test
    public void rendererDrawsAndResetsDisplayParameters() throws Exception {
        // The renderer is private, so reflection reads it in order to call onDrawFrame directly.
        Field field = OpenGLView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        FrameRenderer renderer = (FrameRenderer) field.get(view);
        // A GL10 on which every call does nothing and returns null, so onDrawFrame runs without a
        // real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

        // picture and display sizes agree: DisplayFrame
        view.DisplayFrmae(stream, picture(1), 1280, 720, 21, 1280, 720);
        renderer.onDrawFrame(gl);
        assertFalse(renderer.paramsChanged);
        // a frame that the renderer refuses sends the display parameters again on the next draw
        view.DisplayFrmae(stream, new byte[16], 1280, 720, 21, 1280, 720);
        renderer.onDrawFrame(gl);
        assertTrue(renderer.paramsChanged);
        // a 640x360 picture on a 1280x720 display: DisplayFrameEx
        byte[] small = Arrays.copyOf(picture(3), 640 * 360 * 3 / 2);
        view.DisplayFrmae(stream, small, 640, 360, 21, 1280, 720);
        renderer.onDrawFrame(gl);
        assertFalse(renderer.paramsChanged);
        assertArrayEquals(small, view.GetYuvBufer());

        assertEquals(0, view.Clear());
        assertNull(view.GetYuvBufer());
        // SetDisplayRate keeps its value within 20 to 100 and answers the value it kept.
        assertEquals(20, view.SetDisplayRate(5));
        assertEquals(100, view.SetDisplayRate(500));
        assertEquals(60, view.SetDisplayRate(60));
    }
}
