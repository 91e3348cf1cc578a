/*
 * Holds video stream settings and maps them to a 536-byte binary record: a 256-byte zero-padded
 * codec name, five 32-bit ints for width, height, color bits, frame rate and bit rate, a 256-byte
 * vol_data block and a final int vol_length. Reading starts at the buffer's current position and
 * advances it by the record size, which lets an enclosing record parse this one in place. Writing
 * produces the same layout in the requested byte order and returns the buffer rewound.
 */
package com.dalberio.baseclass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class NetSDK_VIDEO_PARAM extends AbstractDataSerialBase
{
    private String codec;
    private int width;
    private int height;
    private int colorbits;
    private int framerate;
    private int bitrate;
    private String vol_data;
    private int vol_length;

    /**
     * 256 + 20 + 256 + 4 = 536; the enclosing stream record adds this to its own size.
     */
    public static final int SIZE = 
            256 * 1 +
            4   * 5 +
            256 * 1 +
            4   * 1;
    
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
        // A text field: it uses the default charset, and trim strips the padding plus any leading
        // or trailing bytes at or below a space.
        codec = new String(codecBytes).trim();
        this.width = buffer.getInt();
        this.height = buffer.getInt();
        this.colorbits = buffer.getInt();
        this.framerate = buffer.getInt();
        this.bitrate = buffer.getInt();
        // vol_data is binary: one char per byte (ISO-8859-1), only the zero padding at its end is
        // dropped. vol_length is read separately and not compared with it.
        byte[] volDataBytes = new byte[256];
        buffer.get(volDataBytes);
        // The regex strips only the final run of zero chars. Bytes 01 00 02 00 00 give the chars
        // 01 00 02, whereas trim would also have cut the leading 01.
        vol_data = new String(volDataBytes, StandardCharsets.ISO_8859_1).replaceAll("\0+$", "");
        this.vol_length = buffer.getInt();
        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order)
    {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.order(order);
        // codec must be non-null and fit in 256 bytes.
        buffer.put(toPaddedBuffer(this.codec.getBytes(), 256));
        buffer.putInt(this.width);
        buffer.putInt(this.height);
        buffer.putInt(this.colorbits);
        buffer.putInt(this.framerate);
        buffer.putInt(this.bitrate);
        // ISO-8859-1 turns each char 0-255 back into the same byte, so parsed data is written back
        // unchanged. Chars above 255 are encoded as '?', and more than 256 chars make the put
        // throw.
        buffer.put(toPaddedBuffer(this.vol_data.getBytes(StandardCharsets.ISO_8859_1), 256));
        buffer.putInt(this.vol_length);
        buffer.rewind();
        return buffer;
    }

    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        return new NetSDK_VIDEO_PARAM().byteBufferToObject(byteBuffer);
    }

    @Override
    public final String toString()
    {
        StringBuffer params = new StringBuffer();
        params.append("{NetSDK_VIDEO_PARAM:")
                .append("[")
                .append("codec=").append(codec)
                .append(",width=").append(width)
                .append(",height=").append(height)
                .append(",colorbits=").append(colorbits)
                .append(",framerate=").append(framerate)
                .append(",bitrate=").append(bitrate)
                .append(",vol_data=").append(vol_data)
                .append(",vol_length=").append(vol_length)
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

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getColorbits()
    {
        return colorbits;
    }

    public void setColorbits(int colorbits)
    {
        this.colorbits = colorbits;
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

    public String getVol_data()
    {
        return vol_data;
    }

    public void setVol_data(String vol_data)
    {
        this.vol_data = vol_data;
    }

    public int getVol_length()
    {
        return vol_length;
    }

    public void setVol_length(int vol_length)
    {
        this.vol_length = vol_length;
    }
}
