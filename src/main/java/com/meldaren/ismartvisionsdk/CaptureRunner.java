/*
 * Runs the capture object's onTimer loop on its own thread, printing and retrying after any
 * exception, until previewRunning is cleared, then clears it once more.
 */
package com.meldaren.ismartvisionsdk;

final class CaptureRunner implements Runnable {

	private IPCYuvCapture capture;

	CaptureRunner(IPCYuvCapture capture) {
		this.capture = capture;
	}

	public final void run() {
		do {
			if (!this.capture.previewRunning) {
				break;
			} else {
				try {
					this.capture.onTimer();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		} while (true);
		this.capture.previewRunning = false;
	}
}
