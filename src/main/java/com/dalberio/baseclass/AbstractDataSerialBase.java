/*
 * Gives each IDataSerialBase method a no-op default so a subclass overrides only what it needs:
 * sizeOf returns 0, the conversion and XML methods return null, and the toXML overloads call the
 * matching toXMLString and still return null. Subclasses write their fixed-width string fields
 * through toPaddedBuffer.
 */
package com.dalberio.baseclass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public abstract class AbstractDataSerialBase implements IDataSerialBase
{
    @Override
    public int sizeOf()
    {
        return 0;
    }
    
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order)
    {
        return null;
    }
    
    @Override
    public Object byteBufferToObject(ByteBuffer buffer)
    {
        return null;
    }
    
    
    public String toXMLString()
    {
        return null;
    }
    
    public String toXMLString(List<? extends Object> data, String attr)
    {
        return null;
    }
    
    
    
    public void addHead(boolean includeAbsDir)
    {
    }
    
    @Override
    public byte[] toXML()
    {
        this.toXMLString();
        return null;
    }
    
    @Override
    public byte[] toXML(List<? extends Object> data, String attr)
    {
        this.toXMLString(data, attr);
        return null;
    }
    
    @Override
    public Object fromXML(byte[] xml)
    {
        return null;
    }
    
    @Override
    public Object fromXML(byte[] xml, String rootName)
    {
        return null;
    }
    
    private static boolean isDisabled()
    {
        return false;
    }
    
    
    // Copies the bytes into a zero-filled little-endian buffer of the given size.
    protected static ByteBuffer toPaddedBuffer(byte[] bytes, int size)
    {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes);
        // Rewinding leaves all size bytes, padding included, for the caller's put to copy. Input
        // longer than size makes the earlier put throw BufferOverflowException, and 4 bytes put
        // into 256 leave 252 trailing zeros.
        buffer.rewind();
        return buffer;
    }
}
