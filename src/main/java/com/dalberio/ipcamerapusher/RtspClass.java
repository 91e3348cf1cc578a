/*
 * Wraps the native rtsp library behind one shared instance, which owns a native login handle and
 * passes it to every per-session native call. The constructor hands the instance to native code
 * through InitCallback, and InitLogin hands it over again through Login. OnDataCallBack, OnEvent
 * and OnRecvAIFace forward to the DataCallback that was set last. The call order is NewRtspClass,
 * then InitLogin, then stream, push, record or server calls, then Free or Logout. The static YUV
 * helpers reorder chroma bytes and need no session.
 */
package com.dalberio.ipcamerapusher;

import android.util.Log;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class RtspClass {
	/**
	 * 0 means no session. InitLogin sets the handle and Free resets it to 0.
	 */
	private long loginHandle = 0;
	private DataCallback callback = null;
	private static RtspClass instance = null;
	private String loginAddress = "";
	/**
	 * Start of the current frame-rate window in milliseconds. Its initial 0 makes the first
	 * callback close a window at once.
	 */
	private long lastStatTime = 0;
	private int frameCount = 0;

	public static native int InitCallback(Object obj);

	public static native int BufferToByte(ByteBuffer directBuffer,
										  byte[] _byte, int len,	int floatArr_len		);

	private static native int DisplayFrame(long loginHandle, byte[] data,
			int size, int width, int height, int len);
	private static native int DisplayFrameEx(long loginHandle, byte[] data, int size, 
											int width, 	int height, int len	,int index, int bPlayIFrame		);
		

	public int DisplayFrame(byte[] data, int width, int height, int len) {
        // Null data returns -100001 with no native call. A len below width is raised to width,
        // e.g. width 1920 with len 1280 passes 1920. The array length goes to native code as size.
        if(data == null) return -100001;
        if(len < width) len = width;
		return DisplayFrame(loginHandle, data, data.length, width, height, len); 
	}
	
	public int DisplayFrameEx(byte[] data, int width, int height, int len, int index, int bPlayIFrame) {
        if(data == null) return -100001;
        if(len < width) len = width;
		return DisplayFrameEx(loginHandle, data, data.length, width, height, len, index, bPlayIFrame); 
	}

	public int Logout() {
		// Same as Free, so it always returns 0.
		return Free();
	}

	private static native int SetDisplayParam(long loginHandle, int videoIndex, int X, int Y, int width,
			int height, int Easpect_ratio, int Easpect_horizontal,
			int Easpect_vertical);

	public int SetDisplayParam(int videoIndex, int X, int Y, int width,
			int height, int Easpect_ratio, int Easpect_horizontal,
			int Easpect_vertical) {
		return SetDisplayParam(
				loginHandle, videoIndex,  X,  Y,  width, 	 height, Easpect_ratio,
				Easpect_horizontal,  Easpect_vertical);
	}

	private static native int StartRecord(long loginHandle, String FileName, int fLenth, int stream, int type);
	private static native int StopRecord(long loginHandle, int stream);

	public int StartRecord(String FileName, int fLenth,  int stream,  int type) {
		return StartRecord(loginHandle, FileName, fLenth,  stream,  type) ;
	}
	public int StopRecord(int stream) {
		return StopRecord( loginHandle, stream);
	}

	private static native int TakePicture(long loginHandle, String BoxID, int Width, byte[] ImageBuf);
	private static native int TakePictureEx(long loginHandle, String BoxID, int Width, byte[] ImageBuf, int Quality);

	public int TakePicture(String BoxID, int Width, byte[] ImageBuf) {
		return TakePicture(loginHandle, BoxID, Width, ImageBuf);
	}
	public int TakePicture(String BoxID, int Width, byte[] ImageBuf, int Quality) {
		return TakePictureEx(loginHandle, BoxID, Width, ImageBuf, Quality);
	}

    /**
     * Makes the same native call as the four-argument TakePicture overload.
     */
    public int TakePictureEx(String BoxID, int Width, byte[] ImageBuf, int Quality) {
        return TakePictureEx(loginHandle, BoxID, Width, ImageBuf, Quality);
    }

	private static native int WriteAUXStringEx(long loginHandle, String Type1, String Key1, String Type2, String Key2);
	
	public int WriteAUXStringEx(String Type1, String Key1,  String Type2, String Key2	){
		return WriteAUXStringEx(loginHandle,Type1,Key1,Type2,Key2 );
	}
	private static native int RecvAIFaceReport(long loginHandle, int value);

	private RtspClass(DataCallback datacallback) {
		callback = datacallback;
		// Runs once, when NewRtspClass first builds the instance.
		InitCallback(this);
	}

	public static RtspClass NewRtspClass(DataCallback datacallback) {
		// Only the first call builds the instance. Later calls keep it and just swap in the new
		// callback, so the most recent caller receives all forwarded data.
		if (instance == null) {
			instance = new RtspClass(datacallback);
		}
		instance.SetCallBack(datacallback);

		return instance;
	}

	public int SetCallBack(DataCallback datacallback) {
		// null is allowed; the forwarding methods then return 0 or log instead.
		callback = datacallback;
		return 0;
	}

	public int RecvFaceReport( int value) {
		return RecvAIFaceReport( loginHandle,  value);
	}
	
	private native static long Login(int Channel, String loginAddr, String loginName,
			String password, int LoginPort, Object obj);

	public long InitLogin(int Channel, String loginAddr, String loginName, String password,
			int LoginPort) {
		// An open session to the same address is reused and its handle returned, ignoring the
		// other arguments. A different address closes the old session first. E.g. calling twice
		// with address A logs in only once.
		if (loginHandle != 0) {
			if( this.loginAddress.equals(loginAddr)) return loginHandle;
			Free();
			
		} 
		this.loginAddress = loginAddr;
		loginHandle = Login(Channel,loginAddr, 	loginName, 	password,LoginPort, this	);
		Log.i("hLoginHandle", "login return hLoginHandle=" + loginHandle);

		return loginHandle;
	}
	
	public int OnDataCallBack(long LoginHandle, int StreamType,
			byte[] data, int len, long timeStamp, int cmd){
		long curTime = System.currentTimeMillis();
		long diff = curTime - lastStatTime;
		// Each window longer than 20 s logs frames per second using integer division: 500 frames
		// over 20050 ms gives 500*1000/20050 = 24.
		if(diff > 20000){
			String log = "recv OnDataCallBack callback frame reate="+ frameCount*1000/diff;
			DebugLog(log);
			Log.i("RtspClass",log);
			lastStatTime = System.currentTimeMillis();
			frameCount = 0;
		}
		// Counted after any reset, so the frame that closes a window counts toward the next one.
		frameCount++;
		
		// Returns the callback's result, or 0 when no callback is set.
		if (callback != null)
			return callback.OnDataCallBack(LoginHandle, StreamType, data, len,
					timeStamp, cmd);
		else
			return 0;
	}

	public int OnRecvAIFace(long LoginHandle, int Channel, String deviceID, byte[] jsonData, String personID, byte[] scaleJpeg, 
		 	byte[] FaceData,  Object obj) {
		if (callback != null)
			return callback.OnRecvAIFace(LoginHandle, Channel, deviceID, jsonData, personID, scaleJpeg, FaceData, obj);
		else
			return 0;
	}

	private static native int StartPush(long loginHandle, int StreamType);

	public int StartPush(int StreamType) {
		return StartPush(loginHandle, StreamType);
	}

	private static native int StopPush(long loginHandle);

	public int StopPush() {
		return StopPush(loginHandle);
	}
	public static native int SetNetWorkDebug(String loginAddr, String password, int port);
	public static native int DebugLog(String msg);
	public static native int StartSearch(String szNetworkCardInfo );
	public static native int StopSearch( );
	public static native int ChangeLanIp(String mac, int dhcp, String ip, String NetMask, String Gateway, String DNS, String AltDNS);
	public int OnEvent(long timeStamp, String SourceName, int Type, int event, byte[] data,int len)
	{
			if (callback != null)
	        {
			    // Null data becomes a single zero byte so the callback never receives null. len is
			    // passed on unchanged.
			    if(data == null)
			    {
			        data = new byte[1];
			        data[0] = 0;
			    }
	            callback.OnEvent(timeStamp, SourceName, Type, event, data,len);
	        }
	        else
	        {
	            Log.i("OnEvent", "recv OnEvent callback type=" + SourceName + ",type=" + Type + ",event=" + event + ",datalen=" + len + ",cb is null");
	        }
		// Always 0; the callback's return value is dropped.
		return 0;
	}
	private static native int StopStream(long LoginHandle, int StreamType);
	public int StopStream(int StreamType){
		// Only stream types 0, 1 and 3 reach native code; any other returns -1. Unlike
		// StartStream, this does not check the login handle.
		if(StreamType != 0 && StreamType != 1 && StreamType != 3)
			return -1;

		return StopStream(loginHandle, StreamType);
	}
	
	private static native long StartStream(long loginHandle, int StreamType);
	public long StartStream(int StreamType) {
		// With no session this returns -1 without a native call. The playback, pre-record and
		// UpgradeIPC wrappers below use the same guard, while the other wrappers pass a 0 handle
		// on.
		if(loginHandle == 0){
			Log.e("ipcsdk_error","login ipc first");
			return -1;
		}
		return StartStream(loginHandle, StreamType);
	}
	
	private static native int StartPlayBackServer(long loginHandle, int port, String user, String passwd);
	public int StartPlayBackServer(int port, String user, String passwd){
		if(loginHandle == 0){
			Log.e("ipcsdk_error","login ipc first");
			return -1;
		}
		return StartPlayBackServer(loginHandle, port, user, passwd);
	}
	
	private static native int StopPlayBackServer(long loginHandle);
	public int StopPlayBackServer(){
		if(loginHandle == 0){
			Log.e("ipcsdk_error","login ipc first in StopPlayBackServer");
			return -1;
		}
		return StopPlayBackServer(loginHandle);
	}
	
	private static native int StartPreRecordServer(long loginHandle, int port, int OnlyIFrame);
	public int StartPreRecordServer(int port, int OnlyIFrame){
		if(loginHandle == 0){
			Log.e("ipcsdk_error","login ipc first in StartPreRecordServer");
			return -1;
		}
		return StartPreRecordServer(loginHandle, port, OnlyIFrame);
	}
	
	private static native int StopPreRecordServer(long loginHandle, int indexrecord);
	public int StopPreRecordServer(int indexrecord){
		if(loginHandle == 0){			Log.e("ipcsdk_error","login ipc first in StopPreRecordServer");			return -1;		}
		return StopPreRecordServer(loginHandle, indexrecord);
	}	
	
	private static native int UpgradeIPC(long loginHandle, int type, String filepath);
	public int UpgradeIPC(int type, String filepath){
		if(loginHandle == 0){			Log.e("ipcsdk_error","login ipc first in UpgradeIPC");			return -1;		}
		return UpgradeIPC(loginHandle, type, filepath);
	}
	
	public static native int CropImage(byte[] src, int w, int h, int left, int right,
			int width, int height, byte[] dst, int scale);
	private static native int Logout(long loginHandle);
	public int Free() {
		// Repeat calls do nothing. After the reset, the guarded wrappers return -1 until InitLogin
		// runs again.
		if (loginHandle != 0) {
			Log.i("hLoginHandle", "free hLoginHandle=" + loginHandle);
			Logout(loginHandle);
			loginHandle = 0;
		}
		return 0;
	}

	static 
	{
		
		// Loaded when the class initializes, before any native method can run; if loading fails,
		// it throws UnsatisfiedLinkError.
		System.loadLibrary("rtsp");
	}
	
	// Interleaves the two planar chroma planes behind the Y plane into one plane.
	public static void YV12toNV21(final byte[] yv12bytes, byte[] nv21bytes,
			int width, int height, boolean flipY) {
		// Both arrays need at least width*height*3/2 bytes. With width=height=4, nLenY=16 and
		// nLenUV=4, so output bytes 16..23 alternate the plane at 16 with the plane at 20.
		int nLenY = width * height;
		int nLenUV = nLenY / 4;
		int nOffsetU = nLenY;
		int nOffsetV = nLenY + nLenUV;

		// With flipY true the Y plane is not copied and dst keeps its existing luma bytes; the two
		// helpers below do the same.
		if (!flipY) {
			System.arraycopy(yv12bytes, 0, nv21bytes, 0, nLenY);
		}

		for (int i = 0; i < nLenUV; ++i) {
			nv21bytes[nLenY + 2 * i] = yv12bytes[nOffsetU + i];
			nv21bytes[nLenY + 2 * i + 1] = yv12bytes[nOffsetV + i];
		}
	}

	// Interleaves the U and V planes as V/U pairs behind the Y plane.
	public static void I420ToNV21(byte[] src, byte[] dst, int w, int h, boolean flipY) {
		int i, start, len;
		
		int nLenY = w * h;
		int nLenUV = nLenY / 4;
		int nOffsetU = nLenY;
		int nOffsetV = nLenY + nLenUV;

		if (!flipY) {
			System.arraycopy(src, 0, dst, 0, nLenY);
		}

		// For each chroma index the byte from the second plane goes first: with w=h=2,
		// dst[4]=src[5] and dst[5]=src[4].
		for (i = 0, start = nLenY, len = nLenUV; i < len; i++) {
			dst[start++] = src[nOffsetV + i];
			dst[start++] = src[nOffsetU + i];
		}
	}
	
	public static void NV21ToNV12(byte[] src, byte[] dst, int w, int h, boolean flipY) {
		int len = w * h;
		// Null arrays return silently without touching dst.
		if( src == null || dst == null) return ;
        if (!flipY) {
            System.arraycopy(src, 0, dst, 0, len);
        }
        int uvLen = len / 2;
        // swap each V/U byte pair of the interleaved chroma plane
        for (int i = 0; i + 1 < uvLen; i += 2) {
            dst[len + i] = src[len + i + 1];
            dst[len + i + 1] = src[len + i];
        }
    }
}
