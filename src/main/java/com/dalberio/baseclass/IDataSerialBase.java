/*
 * Contract for objects that map to and from a fixed-size binary record through ByteBuffer, with
 * sizeOf reporting the record length, and to and from XML bytes.
 */
package com.dalberio.baseclass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public interface IDataSerialBase
{
    public int sizeOf();
    public ByteBuffer objectToByteBuffer(ByteOrder order);
    public Object byteBufferToObject(ByteBuffer buffer);
    
    public byte[] toXML();
    
    public byte[] toXML(List<? extends Object> data, String attr);
    
    public Object fromXML(byte[] xml);
    
    public Object fromXML(byte[] xml, String rootName);
}
