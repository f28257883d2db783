/*
 * A fixed 4096-byte ring, filled one byte at a time by putRing and emptied in whole blocks by
 * getStream, all under a lock object supplied by the caller. putRing and interruptGetStream wake a
 * waiting getStream through that lock's notifyAll. When the ring is full, new bytes overwrite the
 * oldest, so a reader that falls 4096 bytes behind loses data.
 */
package com.jalrira.bluetoothchat;

import java.util.concurrent.TimeoutException;

/**
 * 受信したバイト列を貯めるリングバッファ。呼び出し元のロックで保護される。
 */
public class InputBuffer {
	private static final String LOG_TAG = InputBuffer.class.getSimpleName();
	private static final int RING_SIZE = 4096;

	private final Object mLock;
	private final byte[] mRing = new byte[RING_SIZE];
	private int mHead = 0;
	private int mSize = 0;
	private boolean mInterrupted = false;

	public InputBuffer(Object lock) {
		mLock = lock;
	}

	/**
	 * 1バイト追加する。一杯なら一番古いバイトを捨てる。
	 */
	public void putRing(byte data) {
		synchronized(mLock) {
			// The write slot follows the last stored byte: head 4090 with size 10 writes to index
			// 4. When the ring is full, that slot is the head, and advancing the head drops the
			// oldest byte.
			mRing[(mHead + mSize) % RING_SIZE] = data;
			if(mSize < RING_SIZE) {
				mSize++;
			} else {
				mHead = (mHead + 1) % RING_SIZE;
			}
			mLock.notifyAll();
		}
	}

	public int getReceivedDataSize() {
		synchronized(mLock) {
			return mSize;
		}
	}

	/**
	 * lengthバイト揃うまで待ち、dstへ取り出す。
	 * @throws TimeoutException timeoutMs以内に揃わなかった
	 * @throws InterruptedException interruptGetStream()で中断された
	 */
	public boolean getStream(byte[] dst, int length, int timeoutMs) throws TimeoutException, InterruptedException {
		synchronized(mLock) {
			// Reset on entry, so an interrupt issued before this call does not abort it.
			mInterrupted = false;
			final long deadline = System.nanoTime() + timeoutMs * 1000000L;
			while(mSize < length) {
				// Recomputed after each wakeup, because every added byte wakes this wait. Since
				// values of 0 or less throw first, wait never receives 0, which would mean waiting
				// forever.
				long remainMs = (deadline - System.nanoTime()) / 1000000L;
				if(remainMs <= 0) throw new TimeoutException(mSize + "/" + length + " bytes received");
				mLock.wait(remainMs);
				if(mInterrupted) {
					mInterrupted = false;
					throw new InterruptedException("getStream interrupted");
				}
			}
			// dst must hold at least length bytes. A length over 4096 can never be met and always
			// ends in TimeoutException.
			for(int i = 0; i < length; i++) {
				dst[i] = mRing[mHead];
				mHead = (mHead + 1) % RING_SIZE;
			}
			mSize -= length;
			return true;
		}
	}

	/**
	 * 待っているgetStreamをInterruptedExceptionで抜けさせる。
	 */
	public void interruptGetStream() {
		synchronized(mLock) {
			mInterrupted = true;
			mLock.notifyAll();
		}
	}
}
