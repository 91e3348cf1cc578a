/*
 * Background thread that repeatedly has one FrameDispatchThread dispatch a frame and then pauses
 * through the other's waitFor, until stopRunning clears the volatile flag.
 */
package com.meldaren.ismartvisionsdk;

final class DispatchTicker extends Thread {
	private volatile boolean running = true;
	final boolean stopRunning() {
		running = false;
		return true;
	}

	private boolean isRunning() {
		return running;
	}


	private FrameDispatchThread owner;
	private FrameDispatchThread displayThread;
	DispatchTicker(FrameDispatchThread aThread,FrameDispatchThread aVideo) {
		super();
		owner=aThread;
		displayThread=aVideo;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				displayThread.dispatchFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// waitFor raises the 5 ms step to 10 ms, so this is one 10 ms sleep, skipped once the
			// owner stops running.
			owner.waitFor(5, 5);
		}
	}
}
