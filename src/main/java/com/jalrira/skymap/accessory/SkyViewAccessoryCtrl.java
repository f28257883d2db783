/*
 * Drives a Bluetooth serial accessory that reports a telescope position. It opens an SPP link
 * through the base chat class, and on connection it starts a background thread. That thread sends
 * a one-byte position request at the interval set in preferences, then waits for the reply.
 * Received bytes are copied into a shared InputBuffer under a lock, and the poller reads an
 * 18-byte reply from it, decodes RA and Dec, and posts them to the listener through the handler
 * made at construction. Every command goes through one synchronized send method, so brightness
 * commands and polls never interleave, and closing or disconnecting stops the poller.
 */
package com.jalrira.skymap.accessory;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.jalrira.bluetoothchat.BluetoothChat;
import com.jalrira.bluetoothchat.InputBuffer;
import com.jalrira.stardroid.R;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class SkyViewAccessoryCtrl extends BluetoothChat {

	private static final String TAG_STR = "TAG";
	private static final String LOG_TAG = "SkyViewAccessoryCtrl";

	/**
	 * The first byte of each outgoing message is one of these codes, and sendAndResvCommand
	 * switches on it to decide whether to wait for a reply.
	 */
	private static final byte CMD_INIT = (byte) 'I';
	private static final byte CMD_SET_BRIGHTNESS = (byte)'B';
	private static final byte CMD_SET_LCD_BACKLIGHT = (byte)'L';
	private static final byte CMD_GET_POS = (byte)'P';

	private String mTag;
	
	private Context mContext = null;
	
	public interface SkyViewAccessoryCtrlListener {
		public void onAttached();
		public void onDetouched(String msg);
		public void onAccessoryPosChanged(int ra, int dec);
		public boolean isPrepareFinished();
		public void onError(String msg);
	}

	private SkyViewAccessoryCtrlListener mSkyViewAccessoryCtrlListener = null;

	//Serial Port Profile UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	/**
	 * Written by the polling thread and read by getRa/getDec and by the posted runnables on other
	 * threads.
	 */
	private volatile int mRa = 0;
	private volatile int mDec = 0;
	private Handler mHandler = null;
	private ReceivePosRunnable mReceivePosRunnable = null;
	private Thread mReceivePosThread = null;
	
	private InputBuffer mInBuffer = null;
	/**
	 * Passed to the InputBuffer and held by onMessageReceived while it appends bytes.
	 */
	private Object mReceiveLock;
	
	/**
	 * Large enough for the 18 bytes that the position poll asks for.
	 */
	private byte[] mReplyBuffer = new byte[32];	//receive buffer for position replies

	@Override
	protected void noBTAdapterAvailable() {
		if(mContext != null) {
			Toast.makeText(mContext, "BT adapter not available.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onBTConnected(String conectedDevName) {
		if(mContext != null) {
			String msg;
			msg = mContext.getString(R.string.connected_to);
			msg = String.format(msg, conectedDevName);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			
			if(mSkyViewAccessoryCtrlListener != null) {
				mSkyViewAccessoryCtrlListener.onAttached();
			}

			// A new poller is started on each connection and runs until stop() is called or an
			// exception ends it.
			mReceivePosRunnable = new ReceivePosRunnable();
			mReceivePosThread = new Thread(mReceivePosRunnable);
			mReceivePosThread.start();

		}
	}

	@Override
	protected void onBTConnecting() {
		Toast.makeText(mContext, R.string.device_connecting, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onBTDisconnected() {
		Log.i(LOG_TAG, "Disconnected");
		// stop() is only called on a live poller; it clears the running flag and calls
		// interruptGetStream on the input buffer.
		if(mReceivePosRunnable != null) {
			if(mReceivePosThread.isAlive()) mReceivePosRunnable.stop();
		}
		if(mSkyViewAccessoryCtrlListener != null) {
			mSkyViewAccessoryCtrlListener.onDetouched(mContext.getString(R.string.accessory_detouched));
		}
		Toast.makeText(mContext, R.string.accessory_detouched, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onBTConnectionFailed() {
		Toast.makeText(mContext, R.string.unable_to_connect_device, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onMessageSent(byte[] message, int offset) {
	}
	@Override
	protected void onMessageReceived(byte[] readBuf, int length) {
		Log.i(LOG_TAG, "onMessageReceived");
		// Uses the same lock object the InputBuffer was built with, while each received byte is
		// appended to its ring.
		synchronized(mReceiveLock) {
			for(int i = 0; i < length; i++) {
				mInBuffer.putRing(readBuf[i]);
			}
		}
	}
	@Override
	protected void onToastMessageReceived(String message) {
		if(mContext != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

    public class ADKDetouchException extends Exception{
		private static final long serialVersionUID = 1L;

		ADKDetouchException(String str) {
        	super(str);
        }
    }
    
    /**
     * Neither constructor connects; the link is only started by openAccessory.
     */
    public SkyViewAccessoryCtrl(Activity activity) {
		super(activity, false, SPP_UUID, 2048, false);
		basicInit(activity);
	}
	
	public SkyViewAccessoryCtrl(Activity activity, SkyViewAccessoryCtrlListener listener) {
		super(activity, false, SPP_UUID, 2048, false);
		basicInit(activity);
		mSkyViewAccessoryCtrlListener = listener;
	}

	@Override
	public final boolean ensureDiscoverable(int durationSec) {
		return false;	//never made discoverable
	}

	private class ReceivePosRunnable implements Runnable {
		private volatile boolean mRunning = true;
		
		@Override
		public void run() {
			boolean isReceiveSucseeded = false;
			byte[] buffer = new byte[1];	//POS
			buffer[0] = CMD_GET_POS;
			
			// Read once per thread, so a changed interval takes effect on the next connection.
			int interval = SkyViewAccessoryPreferenceActivity.getTelescopeAskInterval(mContext);
			while(mRunning == true) {
				try {
					// Each of the three exceptions ends the thread, and failures are reported only
					// if mRunning is still true, so a deliberate stop reports nothing.
					isReceiveSucseeded = sendAndResvCommand(buffer);
				}catch (ADKDetouchException e) {
					e.printStackTrace();	
					if(mRunning == true) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mSkyViewAccessoryCtrlListener != null) {
									mSkyViewAccessoryCtrlListener.onDetouched(mContext.getString(R.string.accessory_detouched));
								}
							}
						});
					}
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
					if(mRunning == true) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mSkyViewAccessoryCtrlListener != null) {
									mSkyViewAccessoryCtrlListener.onError(mContext.getString(R.string.accessory_interrupted));
								}
							}
						});	
					}
					return;
				} catch (TimeoutException e) {
					e.printStackTrace();
					if(mRunning == true) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mSkyViewAccessoryCtrlListener != null) {
									mSkyViewAccessoryCtrlListener.onError(mContext.getString(R.string.accessory_timeout));
								}
							}
						});	
					}
					return;
				}
				// A false result, from being disconnected or from a failed read, just skips this
				// cycle and polls again after the sleep.
				if(isReceiveSucseeded == true) {
					mHandler.post(new Runnable() {
							@Override
							public void run() {
                                // Position updates are dropped until the listener says it is
                                // ready.
                                if((mSkyViewAccessoryCtrlListener == null)
                                    || (mSkyViewAccessoryCtrlListener.isPrepareFinished() == false)) {
                                    return;
                                }
								mSkyViewAccessoryCtrlListener.onAccessoryPosChanged(mRa, mDec);
							}
					});
				}
				try {
					// An interrupt during the sleep ends the thread without notifying the
					// listener.
					Thread.sleep(interval);
				}catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		public void stop() {
			mRunning = false;
			mInBuffer.interruptGetStream(); 
		}
	}

	/**
	 * The Handler binds to the constructing thread's looper, so listener callbacks posted by the
	 * poller run there; only the application context is kept.
	 */
	private void basicInit(Activity activity) {
		mHandler = new Handler();
		mReceiveLock = new Object();
		mInBuffer  = new InputBuffer(mReceiveLock);
		mContext = activity.getApplicationContext();
	}
	
	/**
	 * Returns the value last decoded by the poller, not a fresh query.
	 */
	public int getRa() throws ADKDetouchException{
		if(isConnected() == false) {
			throw new ADKDetouchException("Accessory is closed");
		}
		return mRa;
	}
	
	public int getDec() throws ADKDetouchException {
		if(isConnected() == false) {
			throw new ADKDetouchException("Accessory is closed");
		}
		return mDec;
	}
	
	/**
	 * Synchronized on the instance, so the poller and callers of the brightness methods send one
	 * command at a time; an IOException from sending is reported as a detach.
	 */
	private synchronized boolean sendAndResvCommand(byte[] buffer) throws ADKDetouchException, TimeoutException, InterruptedException{
		if(isConnected() == false) {
			return false;
		}
		try {
			sendMessage(buffer);
		}catch(IOException e){
			e.printStackTrace();
			throw new ADKDetouchException(mContext.getString(R.string.accessory_detouched));
		} 
		// INIT zeroes the cached position, and the two brightness commands return true without
		// waiting for any reply.
		switch(buffer[0]) {
		case CMD_INIT:
			mRa = 0;
			mDec = 0;
			return true;
		case CMD_SET_BRIGHTNESS:
		case CMD_SET_LCD_BACKLIGHT:
			return true;
		case CMD_GET_POS:
			//reply: RA and Dec as big-endian 32-bit values starting at byte 1
			if(mInBuffer.getStream(mReplyBuffer, 18, 10000) == true){
				// Masking with 0xFF keeps a byte such as 0x80 from sign-extending to 0xFFFFFF80;
				// for example, bytes 1..4 of 00 01 02 03 give mRa = 0x00010203 = 66051.
				mRa = ((((mReplyBuffer[1] & 0xFF) << 24) | ((mReplyBuffer[2] & 0xFF) << 16)) | ((mReplyBuffer[3] & 0xFF) << 8)) | (mReplyBuffer[4] & 0xFF);
				mDec = ((((mReplyBuffer[5] & 0xFF) << 24) | ((mReplyBuffer[6] & 0xFF) << 16)) | ((mReplyBuffer[7] & 0xFF) << 8)) | (mReplyBuffer[8] & 0xFF);
				return true;
			}
		}
		// Reached when the reply read returns false or the command code is not one of the four.
		return false;
	}
	
	/**
	 * Sends INIT, which zeroes the cached RA and Dec; timeouts and interrupts are logged here and
	 * not rethrown.
	 */
	public boolean initController() throws ADKDetouchException {
		if(isConnected() == false) return false;
		byte[] buffer = new byte[1];
		buffer[0] = CMD_INIT;
		try {
			return sendAndResvCommand(buffer);
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Clamps the level into the table before indexing: with nine entries, -3 becomes 0 and 12
	 * becomes 8, which sends 0xFF.
	 */
	private boolean setBrightness(int newValue, byte[] brightnessLevels, byte cmd) throws ADKDetouchException {
		if(isConnected() == true) {
			int newBrightness = newValue;
			if(newBrightness < 0) newBrightness = 0;
			if(newBrightness >= brightnessLevels.length) newBrightness = brightnessLevels.length - 1;
			
			byte[] buffer = new byte[2];
			buffer[0] = cmd;
			buffer[1] = brightnessLevels[newBrightness];
			try {
				return sendAndResvCommand(buffer);
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (InterruptedException e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean setPLBrightness(int newValue) throws ADKDetouchException {
		// Index n maps to a byte with its n low bits set, so level 4 sends 0x0F; the nine entries
		// cover the slider range 0..8.
		byte[] defaultPlBrightness = {0x00, 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, (byte)0xFF};
		return setBrightness(newValue, defaultPlBrightness, CMD_SET_BRIGHTNESS);
	}
	
	public boolean setLCDBacklightBrightness(int newValue) throws ADKDetouchException {
		byte[] defaultLcdBrightness = {0x00, 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, (byte)0xFF};
		return setBrightness(newValue, defaultLcdBrightness, CMD_SET_LCD_BACKLIGHT);
	}
	
	public boolean isAccessoryOpen() {
		return isConnected();
	}
	
	public boolean openAccessory() {
		return startBluetoothChat();
	}
	
	/**
	 * The link is stopped first, then a poller still running is told to stop.
	 */
	public void closeAccessory() {
		stopBluetoothChat();
		if(mReceivePosRunnable != null) {
			if(mReceivePosThread.isAlive()) mReceivePosRunnable.stop();
		}
	}
}
