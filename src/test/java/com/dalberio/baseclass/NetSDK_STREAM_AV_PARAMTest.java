/*
 * Checks that NetSDK_STREAM_AV_PARAM and NetSDK_VIDEO_PARAM turn into their fixed-size big-endian
 * byte layout and back without losing a field. One test fills a stream block with video and audio
 * blocks, writes it, reads it back and compares the printed form. The other builds a raw video
 * block by hand and expects it to be written out byte for byte as it was read.
 */
package com.dalberio.baseclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class NetSDK_STREAM_AV_PARAMTest {

    @Test
    public void writesIts848BytesAndReadsThemBack() {
        NetSDK_VIDEO_PARAM video = new NetSDK_VIDEO_PARAM();
        video.setCodec("H264");
        video.setWidth(1280);
        video.setHeight(720);
        video.setColorbits(24);
        video.setFramerate(25);
        video.setBitrate(2048);
        video.setVol_data("sps-pps");
        video.setVol_length(7);
        NetSDK_AUDIO_PARAM audio = new NetSDK_AUDIO_PARAM();
        audio.setCodec("G711A");
        audio.setSamplerate(8000);
        audio.setBitspersample(16);
        audio.setChannels(1);
        audio.setFramerate(50);
        audio.setBitrate(64);
        NetSDK_STREAM_AV_PARAM param = new NetSDK_STREAM_AV_PARAM();
        param.setProtocolName("RTSP");
        param.setbHaveVideo((short) 1);
        param.setbHaveAudio((short) 0);
        param.setVideoParam(video);
        param.setAudioParam(audio);

        ByteBuffer bytes = param.objectToByteBuffer(ByteOrder.BIG_ENDIAN);
        // The written block is always 848 bytes, however short its strings are.
        assertEquals(848, bytes.remaining());
        NetSDK_STREAM_AV_PARAM back = (NetSDK_STREAM_AV_PARAM) NetSDK_STREAM_AV_PARAM
                .createObjectByByteBuffer(bytes.order(ByteOrder.BIG_ENDIAN));

        // Reading takes exactly the bytes that were written, so none are left over.
        assertEquals(0, bytes.remaining());
        // toString prints every field of the three blocks
        assertEquals("{NetSDK_STREAM_AV_PARAM:[ProtocolName=RTSP,bHaveVideo=1,bHaveAudio=0,"
                + "videoParam={NetSDK_VIDEO_PARAM:[codec=H264,width=1280,height=720,colorbits=24,"
                + "framerate=25,bitrate=2048,vol_data=sps-pps,vol_length=7,)]},"
                + "audioParam={NetSDK_AUDIO_PARAM:[codec=G711A,samplerate=8000,bitspersample=16,"
                + "channels=1,framerate=50,bitrate=64,)]},)]}", back.toString());
    }

    @Test
    public void keepsBinaryVolDataAsReceived() {
        // an H.264 start code and SPS bytes that are not valid text
        byte[] received = new byte[NetSDK_VIDEO_PARAM.SIZE];
        byte[] vol = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0x8C, 0x0D};
        // The bytes go where this test expects vol_data to start, 256 + 20 = 276 bytes in; every
        // other byte stays zero.
        System.arraycopy(vol, 0, received, 256 + 20, vol.length);
        // The block's last byte is read as vol_length; with the big-endian order of
        // ByteBuffer.wrap it gives 10.
        received[NetSDK_VIDEO_PARAM.SIZE - 1] = (byte) vol.length;

        NetSDK_VIDEO_PARAM video = (NetSDK_VIDEO_PARAM) NetSDK_VIDEO_PARAM
                .createObjectByByteBuffer(ByteBuffer.wrap(received));

        assertEquals(vol.length, video.getVol_length());
        // Writing the block back must give the same SIZE bytes, so the zero and high bytes of
        // vol_data come through unchanged.
        assertArrayEquals(received, video.objectToByteBuffer(ByteOrder.BIG_ENDIAN).array());
    }
}
