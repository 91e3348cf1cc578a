/*
 * Plain holder for one frame's bytes, timing values, frame id and type (default 0).
 */
package com.dalberio.ipcamerapusher;

public class RealData
{

    public long   dts;                  
    public long   pts;                  
    public long   timestamp;            
    public long   frameId;
    public int    frameType = 0;
    public byte[] data;
}
