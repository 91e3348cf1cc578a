/*
 * Runs IPCYuvCapture on a VideoStream whose decoder is a Robolectric codec that copies each input
 * unchanged to its output, so a sent picture comes out as the decoded one. The tests check that a
 * started preview gets each picture with its chroma pairs swapped while the app's callback gets
 * the original. They also check that stopPreview ends delivery to the preview but not to the app,
 * and that starting and stopping at once does not block.
 */
package com.meldaren.ismartvisionsdk;

import static com.meldaren.ismartvisionsdk.VideoStreamTest.PICTURE;
import static com.meldaren.ismartvisionsdk.VideoStreamTest.picture;
import static com.meldaren.ismartvisionsdk.VideoStreamTest.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.hardware.Camera;

import com.dalberio.ipcamerapusher.RecordingCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class IPCYuvCaptureTest {
    private final List<byte[]> previews = new CopyOnWriteArrayList<>();
    private final Camera.PreviewCallback preview = (data, camera) -> previews.add(data.clone());
    private VideoStream stream;
    private IPCYuvCapture capture;

    @Before
    public void setUp() {
        // Input and output buffers of 1 << 21 = 2,097,152 bytes each hold one 1,382,400-byte
        // picture.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(
                1 << 21, 1 << 21, (in, out) -> out.put(in)));
        stream = new VideoStream(new OpenGLView(RuntimeEnvironment.getApplication()));
        stream.StartStream(0, "camera.local", "admin", "pw", 554, 0);
        // The capture is built after StartStream, so the stream's decoder and dispatch thread are
        // already running.
        capture = new IPCYuvCapture(stream, preview);
    }

    @After
    public void tearDown() {
        stream.StopStream();
    }

    @Test
    public void previewGetsConvertedFramesUntilStopped() throws Exception {
        RecordingCallback app = new RecordingCallback();
        stream.SetCallBack(app);
        capture.startPreview();
        byte[] frame = picture(1);
        send(frame, 0);
        RecordingCallback.await(previews, 1);
        // format 21: each chroma pair swapped for the preview, the app's callback gets it unchanged
        byte[] converted = frame.clone();
        // picture fills the chroma area with pairs (1, 2), so from byte 921,600 on the preview
        // should hold (2, 1).
        for (int i = 1280 * 720; i < PICTURE; i += 2) {
            converted[i] = 2;
            converted[i + 1] = 1;
        }
        assertArrayEquals(converted, previews.get(0));
        RecordingCallback.await(app.yuvBytes, 1);
        assertArrayEquals(frame, app.yuvBytes.get(0));

        byte[] json = "{\"face\":1}".getBytes();
        // A face report sent after startPreview still reaches the app's callback unchanged.
        VideoStream.mRtspServer.OnRecvAIFace(1, 2, "dev", json, "tick", null, null, null);
        assertArrayEquals(new Object[] {1L, 2, "dev", json, "tick", null, null, null}, app.faces.get(0));

        capture.stopPreview();
        send(picture(2), 3600);
        // The app's second picture shows that the frame was decoded; the sleep then gives a late
        // delivery to the preview time to appear.
        RecordingCallback.await(app.yuvBytes, 2);
        Thread.sleep(300);
        assertEquals(1, previews.size());

        // The preview callback is set again before restarting; mark 3 identifies the third
        // picture, since the conversion leaves Y bytes alone.
        capture.setPreviewCallback(preview);
        capture.startPreview();
        send(picture(3), 7200);
        RecordingCallback.await(previews, 2);
        assertEquals(3, previews.get(1)[0]);
    }

    @Test
    public void stopPreviewStopsAPreviewStartedWithoutAppCallback() throws Exception {
        capture.startPreview();
        send(picture(1), 0);
        RecordingCallback.await(previews, 1);
        capture.stopPreview();
        send(picture(2), 3600);
        // Without an app callback there is no record to wait for, so the test waits a fixed 500 ms
        // before counting previews.
        Thread.sleep(500);
        assertEquals(1, previews.size());
    }

    @Test
    public void stopPreviewRightAfterStartReturns() throws Exception {
        Thread user = new Thread(() -> {
            capture.startPreview();
            capture.stopPreview();
        });
        user.start();
        // If the two calls block, join gives up after 2 s and the thread is still alive.
        user.join(2000);
        assertFalse(user.isAlive());
    }
}
