/*
 * Queues RealData frames and feeds them one at a time to a VideoStream on its own thread, while
 * for type 0 a DispatchTicker paces playback through dispatchFrame on a 40 ms clock. enqueue can
 * be called from other threads; frames pass through a shared Vector, and the idle flag tells
 * enqueue whether the run loop is in its empty-queue wait. stopRunning ends the run loop, makes
 * waitFor return early, and run stops its ticker when it exits.
 */
package com.meldaren.ismartvisionsdk;

import android.os.SystemClock;
import android.util.Log;

import com.dalberio.ipcamerapusher.RealData;
import com.dalberio.ipcamerapusher.RtspClass;

import java.util.Vector;

final class FrameDispatchThread extends Thread {
	private VideoStream stream = null;
	final boolean stopRunning() {
		running = false;
		return true;
	}

	private boolean isRunning() {
		return running;
	}

	private boolean isExited() {
		return exited;
	}


	volatile boolean running=true;
	private boolean exited=true;

	private int type=0;
	@Override
	public final void run() {
		exited=false;
		DispatchTicker dTicker=null;
		// Only type 0 starts a ticker, and that ticker calls back into this object's
		// dispatchFrame.
		if(type==0){
			dTicker=new DispatchTicker(this,this);
			dTicker.start();
		}

		while (running) {
			idle=false;
			try {
				// on overflow drop the queue, keeping only the last entry with non-zero flags
				if (frameQueue.size()>30) {
					// Example: with 31 queued frames where the 5th and 20th have non-zero
					// frameType, all 31 are removed, deleteCnt ends at 31, and only the 20th is
					// put back.
					RealData kept=null;
					int deleteCnt=0;
					while (frameQueue.size()>0) {
						RealData old=frameQueue.remove(0);
						if (old.frameType!=0) {
							kept=old;
						}else{
							old.data=null;
						}
						deleteCnt++;
					}
					if (kept!=null) {
						frameQueue.add(kept);
					}
					RtspClass.DebugLog("too many buffer delete cnt="+deleteCnt+",mType="+type);
				}
				RealData frame;
				if (!frameQueue.isEmpty() && (frame=frameQueue.remove(0))!=null) {
					stream.handleFrame(frame, type);
					// continue skips the idle wait, so a backlog drains without sleeping.
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// With an empty queue, idle is set for enqueue, the stream gets playVideoHead(1)
				// and the loop sleeps 10 ms before polling again.
				if (frameQueue.size()<=0) {
					idle=true;
					if (running) {
						synchronized(lock){
						}
					}
					stream.playVideoHead(1);
					waitFor(10, 10);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After an exception the loop backs off with one 50 ms sleep before retrying.
				waitFor(50, 50);
			}
		}

		// exited is set false at the start of run and true only here, so isExited reports whether
		// the loop is still active.
		exited=true;
		running=false;
		if (dTicker!=null) {
			dTicker.stopRunning();
		}
	}
	private boolean idle=true;
	private long lastTickTime=0;
	private Vector<RealData> frameQueue=new Vector<>();
	private Object lock=new Object();

	FrameDispatchThread(VideoStream aStream,int aType) {
		super();
		stream=aStream;
		type=aType;
	}
	/**
	 * The frame is queued even after stopRunning; false is returned in that case.
	 */
	final boolean enqueue(RealData frame){
		frameQueue.add(frame);
		if (!running) {
			return false;
		}
		try {
			if (idle) {
				synchronized(lock){
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private static long currentTime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Advances the stream by one frame per 40 ms tick, keeping lastTickTime on a fixed grid while
	 * the clock stays within 80 ms of it; returns 0, or -1000 when stopped or after an exception.
	 */
	final int dispatchFrame() {
		this.stream.playVideoHead(0);
		if(running){
			try {
				int collectCnt=this.frameQueue.size();
				int YUVcnt=this.stream.yuvQueue.size();
				if (collectCnt<0) {
					return -1;
				}
				long nowtime=SystemClock.elapsedRealtime();
				long dtime=nowtime-lastTickTime;
				// 40 ms frame tick, resynchronised when the clock is off by more than 80 ms
				if((nowtime-lastTickTime)<=80 && lastTickTime-80<=nowtime){
					// Example: lastTickTime 1000 and now 1010 gives a 30 ms wait, then the tick
					// moves to 1040; now 1050 plays at once and moves to 1040; now 1100 is over 80
					// ms away, so the tick resets to 1100. A wait of 5 ms or less is skipped but
					// the tick still advances.
					if (nowtime<(lastTickTime+40)) {
						int sleep=(int)(lastTickTime+40-nowtime);
						if (sleep>5) {
							waitFor(sleep, sleep);
						}
						lastTickTime=lastTickTime+40;

						this.stream.playNextFrame();
						this.stream.playVideoHead(0);
					}else{
						this.stream.playNextFrame();
						lastTickTime=lastTickTime+40;
						this.stream.playVideoHead(0);
					}
				}else{
					long sp=dtime+40;
					lastTickTime=nowtime;
					this.stream.playNextFrame();
					this.stream.playVideoHead(0);
					Log.d("playvideo","0nAllBufCnt="+collectCnt+",pretime=40,get pic reset tick sleep=40,sp="+sp+",yuv="+YUVcnt+",h264cnt="+collectCnt);

				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1000;
			}

		}else{
			return -1000;
		}
		return 0;
	}


	/**
	 * Sleeps in steps of at least 10 ms and rounds the count up, so waitFor(25, 10) sleeps three
	 * times; it stops early once running is false, swallows interruption and always returns true.
	 */
	final boolean waitFor(int aSumMS, int aStepMS) {
		try {
			if (aStepMS<=10) {
				aStepMS=10;
			}
			int cnt=(aSumMS+aStepMS-1)/(aStepMS);
			for (int i = 0; i < cnt; i++) {
				if (running) {
					Thread.sleep(aStepMS);
				}else{
					return true;
				}
			}
		} catch (Exception e) {
		}
		return true;
	}
}
