/*
 * Holds audio stream settings and maps them to a fixed binary record: a 256-byte zero-padded codec
 * name followed by five 32-bit ints for sample rate, bits per sample, channels, frame rate and bit
 * rate. byteBufferToObject reads from the buffer's current position and leaves it SIZE bytes
 * further on, so an enclosing record can parse this one in sequence. objectToByteBuffer builds the
 * same layout in the requested byte order.
 */
package com.dalberio.baseclass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetSDK_AUDIO_PARAM extends AbstractDataSerialBase
{
    private String codec;
    private int samplerate;
    private int bitspersample;
    private int channels;
    private int framerate;
    private int bitrate;

    /**
     * 256 + 4 * 5 = 276 bytes. objectToByteBuffer allocates exactly this, so any added field must
     * be counted here.
     */
    public static final int SIZE = 
            256 * 1 +
            4 * 5;
    
    @Override
    public int sizeOf()
    {
        return SIZE;
    }



    @Override
    public Object byteBufferToObject(ByteBuffer buffer)
    {
        byte[] codecBytes = new byte[256];
        buffer.get(codecBytes);
        // Decoded with the platform default charset. trim drops the zero padding, along with any
        // other leading or trailing characters at or below a space.
        codec = new String(codecBytes).trim();
        // The ints use whatever byte order the caller set on the buffer; this method sets none.
        this.samplerate = buffer.getInt();
        this.bitspersample = buffer.getInt();
        this.channels = buffer.getInt();
        this.framerate = buffer.getInt();
        this.bitrate = buffer.getInt();
        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order)
    {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.order(order);
        // codec must be non-null and encode to at most 256 bytes, or toPaddedBuffer's put throws.
        buffer.put(toPaddedBuffer(this.codec.getBytes(), 256));
        buffer.putInt(this.samplerate);
        buffer.putInt(this.bitspersample);
        buffer.putInt(this.channels);
        buffer.putInt(this.framerate);
        buffer.putInt(this.bitrate);
        buffer.rewind();
        return buffer;
    }



    /**
     * The caller must set the byte order and leave at least 276 bytes remaining, otherwise get or
     * getInt throws BufferUnderflowException.
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        return new NetSDK_AUDIO_PARAM().byteBufferToObject(byteBuffer);
    }

    @Override
    public final String toString()
    {
        StringBuffer params = new StringBuffer();
        params.append("{NetSDK_AUDIO_PARAM:")
                .append("[")
                .append("codec=").append(codec)
                .append(",samplerate=").append(samplerate)
                .append(",bitspersample=").append(bitspersample)
                .append(",channels=").append(channels)
                .append(",framerate=").append(framerate)
                .append(",bitrate=").append(bitrate)
                .append(",)")
                .append("]")
                .append("}");
        return params.toString();
    }
    

    public String getCodec()
    {
        return codec;
    }

    public void setCodec(String codec)
    {
        this.codec = codec;
    }

    public int getSamplerate()
    {
        return samplerate;
    }

    public void setSamplerate(int samplerate)
    {
        this.samplerate = samplerate;
    }

    public int getBitspersample()
    {
        return bitspersample;
    }

    public void setBitspersample(int bitspersample)
    {
        this.bitspersample = bitspersample;
    }

    public int getChannels()
    {
        return channels;
    }

    public void setChannels(int channels)
    {
        this.channels = channels;
    }

    public int getFramerate()
    {
        return framerate;
    }

    public void setFramerate(int framerate)
    {
        this.framerate = framerate;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    public void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }
}
