/*
 * Holds one YUV frame, its size, format and a ready flag, swapped between the capture's producer
 * and consumer.
 */
package com.meldaren.ismartvisionsdk;

final class FrameBuffer {
	private IPCYuvCapture owner;
	public byte[] frameData;
	public int format, width, height, sequence;
	public boolean ready;

	FrameBuffer(IPCYuvCapture provider) {
		frameData = null;
		width = 0;
		height = 0;
		format = 0;
		ready = true;
	}
}
