/*
 * Describes one stream as a binary record: a 32-byte zero-padded protocol name, two 16-bit values,
 * then a complete video record and a complete audio record. Parsing and writing walk that order,
 * and the nested records read and write their own layouts inside it. Both directions must change
 * together when a field is added.
 */
package com.dalberio.baseclass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetSDK_STREAM_AV_PARAM extends AbstractDataSerialBase
{
    public String ProtocolName;
    
    public short bHaveVideo;
    public short bHaveAudio;
    
    public NetSDK_VIDEO_PARAM videoParam;
    public NetSDK_AUDIO_PARAM audioParam;
    public String szUrlInfo;

    /**
     * 32 + 2 * 2 + 536 (video) + 276 (audio) = 848 bytes.
     */
    public static final int SIZE = 
            32 * 1 +
            2  * 2 +
            NetSDK_VIDEO_PARAM.SIZE +
            NetSDK_AUDIO_PARAM.SIZE;

    
    @Override
    public int sizeOf()
    {
        return SIZE;
    }



    @Override
    public Object byteBufferToObject(ByteBuffer buffer)
    {
        byte[] protocolNameBytes = new byte[32];
        buffer.get(protocolNameBytes);
        ProtocolName = new String(protocolNameBytes).trim();
        // Read in the byte order already set on the buffer, which the nested reads below inherit
        // as well.
        this.bHaveVideo = buffer.getShort();
        this.bHaveAudio = buffer.getShort();
        
        // Fresh nested objects are made on every parse. Each consumes its own SIZE bytes from the
        // shared buffer, so video has to be read before audio to match the record.
        videoParam = new NetSDK_VIDEO_PARAM();
        videoParam.byteBufferToObject(buffer);
        
        audioParam = new NetSDK_AUDIO_PARAM();
        audioParam.byteBufferToObject(buffer);
        
        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order)
    {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.order(order);
        // ProtocolName must be non-null and at most 32 bytes in the default charset.
        buffer.put(toPaddedBuffer(this.ProtocolName.getBytes(), 32));
        buffer.putShort(this.bHaveVideo);
        buffer.putShort(this.bHaveAudio);
        // Each nested record is built in the same byte order and comes back rewound, so put copies
        // all of its SIZE bytes. videoParam and audioParam must both be set.
        buffer.put(videoParam.objectToByteBuffer(order));
        buffer.put(audioParam.objectToByteBuffer(order));
        buffer.rewind();
        return buffer;
    }




    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        return new NetSDK_STREAM_AV_PARAM().byteBufferToObject(byteBuffer);
    }

    @Override
    public final String toString()
    {
        StringBuffer params = new StringBuffer();
        params.append("{NetSDK_STREAM_AV_PARAM:")
                .append("[")
                .append("ProtocolName=").append(ProtocolName)
                .append(",bHaveVideo=").append(bHaveVideo)
                .append(",bHaveAudio=").append(bHaveAudio)
                .append(",videoParam=").append(videoParam)
                .append(",audioParam=").append(audioParam)
                .append(",)")
                .append("]")
                .append("}");
        return params.toString();
    }
    


    public String getProtocolName()
    {
        return ProtocolName;
    }

    public void setProtocolName(String protocolName)
    {
        ProtocolName = protocolName;
    }

    public short getbHaveVideo()
    {
        return bHaveVideo;
    }

    public void setbHaveVideo(short bHaveVideo)
    {
        this.bHaveVideo = bHaveVideo;
    }

    public short getbHaveAudio()
    {
        return bHaveAudio;
    }

    public void setbHaveAudio(short bHaveAudio)
    {
        this.bHaveAudio = bHaveAudio;
    }

    public NetSDK_VIDEO_PARAM getVideoParam()
    {
        return videoParam;
    }

    public void setVideoParam(NetSDK_VIDEO_PARAM videoParam)
    {
        this.videoParam = videoParam;
    }

    public NetSDK_AUDIO_PARAM getAudioParam()
    {
        return audioParam;
    }

    public void setAudioParam(NetSDK_AUDIO_PARAM audioParam)
    {
        this.audioParam = audioParam;
    }
}
