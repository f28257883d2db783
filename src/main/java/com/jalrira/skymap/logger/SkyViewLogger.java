/*
 * Bridges a Bluetooth serial link to the sky view, so a remote device can ask for the current
 * screen or telescope position. The BluetoothChat base class delivers incoming bytes to
 * onMessageReceived. Those bytes are collected in an InputBuffer until a newline arrives, and then
 * parseReceiveCommand reads the collected bytes and sends back an "ra/dec" line taken from the
 * listener. Connection events and errors are passed to the listener and shown as toasts. The
 * receive lock is shared with the InputBuffer, and the close flag set by openLogger and
 * closeLogger is reported on disconnect.
 */
package com.jalrira.skymap.logger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.jalrira.bluetoothchat.BluetoothChat;
import com.jalrira.bluetoothchat.InputBuffer;
import com.jalrira.stardroid.R;
import com.jalrira.stardroid.units.RaDec;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class SkyViewLogger extends BluetoothChat{
	private static final String LOG_TAG = SkyViewLogger.class.getSimpleName();
	
	private Context mContext;
    /**
     * Created when the object is built, so it posts to the looper of the constructing thread;
     * listener error callbacks therefore run there, not on the receiving thread.
     */
    private Handler mHandler = new Handler();
    private SkyViewLoggerListener mSkyViewLoggerListener = null;
    
    /**
     * The standard Bluetooth Serial Port Profile UUID, passed to the base class in the
     * constructor.
     */
    private static final UUID SPP_UUID = 
    		UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
	private static final byte LOG_COMMAND_SCREEN_POS = 's';
	private static final byte LOG_COMMAND_TELESCOPE_POS = 't';
	
	private InputBuffer mInBuffer = null;
	/**
	 * The same object is handed to InputBuffer in the constructor, so buffer access and the
	 * command parsing in onMessageReceived run under one lock.
	 */
	private Object mReceiveLock;
	
	/**
	 * Lets the listener tell an explicit closeLogger call apart from a dropped or failed link.
	 */
	private boolean mIsCloseInstructed = false;
	
	@Override
    protected void noBTAdapterAvailable() {
		Toast.makeText(mContext, "BT adapter not available.", Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onBTConnected(String address) {
		if(mContext != null) {
			String msg = String.format(mContext.getString(R.string.connected_to_logger),address);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			mSkyViewLoggerListener.onAttached();
		}
	}
	@Override
	protected void onBTConnecting() {
		Toast.makeText(mContext, R.string.logger_connecting, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onBTDisconnected() {
		Log.i(LOG_TAG,"Disconnected");
		Toast.makeText(mContext, R.string.logger_detouched, Toast.LENGTH_SHORT).show();
		mSkyViewLoggerListener.onDetouched("detouched",mIsCloseInstructed);
	}
	@Override
	protected void onBTConnectionFailed() {
		Toast.makeText(mContext, R.string.unable_to_connect_logger, Toast.LENGTH_SHORT).show();
		mSkyViewLoggerListener.onDetouched("failed",mIsCloseInstructed);
	}

	/**
	 * Reads the length bytes of one complete command line from the buffer and dispatches on its
	 * first byte only. For example, "sx" is still handled as a screen-position request. Exactly
	 * one reply line is sent, unless the read throws.
	 */
	private void parseReceiveCommand(int length) {
		byte[] readBuf = new byte[length];
		try {
			// Throws TimeoutException if fewer than length bytes can be read within the 1000
			// limit. That exception is turned into a listener error below.
			mInBuffer.getStream(readBuf, readBuf.length, 1000);
			RaDec radec = null;
			switch(readBuf[0]) {
			case LOG_COMMAND_SCREEN_POS:
				radec = mSkyViewLoggerListener.getCurrentRaDec(false);
				break;
				
			case LOG_COMMAND_TELESCOPE_POS:
				radec = mSkyViewLoggerListener.getCurrentRaDec(true);
				break;

			default:
				String errMsg = "invalid command\n";
				sendMessage(errMsg);
				return;
			}
			
			// The listener may have no position to give, and the remote side then gets a fixed
			// placeholder line instead of numbers.
			if(radec == null) {
				String errMsg = "--------/--------\n";
				sendMessage(errMsg);
				return;
			}

			// Reply format is "<ra>/<dec>\n", which matches the newline framing used for requests.
			String sendStr = radec.ra + "/" + radec.dec + "\n";
			sendMessage(sendStr);
			
			
		} catch (IOException e) {
			e.printStackTrace();
			// The error is posted rather than reported directly, so onError runs on the handler's
			// thread.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(mSkyViewLoggerListener != null) {
						mSkyViewLoggerListener.onError(mContext.getString(R.string.logger_not_connected));
					}
				}});
		} catch (TimeoutException e) {
			e.printStackTrace();
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(mSkyViewLoggerListener != null) {
						mSkyViewLoggerListener.onError(mContext.getString(R.string.logger_timeout));
					}
				}});
		} catch (InterruptedException e) {
			e.printStackTrace();
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(mSkyViewLoggerListener != null) {
						mSkyViewLoggerListener.onError(mContext.getString(R.string.logger_interrupted));
					}
				}});
		}
	}

	@Override
	protected void onMessageReceived(byte[] readBuf, int length) {
		Log.e(LOG_TAG,"onMessageReceived");
		synchronized(mReceiveLock) {
			Log.d(LOG_TAG,"length = " + length);
			for(int i = 0;i < length;i++) {
				// 0x0a (newline) ends a command and is never stored. For example, the bytes 's',
				// '\n' store 's', then see dataSize 1 and call parseReceiveCommand(1).
				if(readBuf[i] == 0x0a) {
					int dataSize = mInBuffer.getReceivedDataSize();
					Log.d(LOG_TAG,"data Size" + dataSize);
					// An empty line, with no bytes stored since the last newline, is ignored and
					// gets no reply.
					if(dataSize > 0) parseReceiveCommand(dataSize);
				}
				else {
					mInBuffer.putRing(readBuf[i]);
					String str = String.format("0x%02x", readBuf[i]);
					Log.d(LOG_TAG,str);
				}
			}
		}
	}
	
	@Override
	protected void onMessageSent(byte[] writeBuf, int length) {
	}
	
	@Override
	protected void onToastMessageReceived(String str) {
		if (mContext != null) {
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		}
	}
	
    public interface SkyViewLoggerListener {
        public void onAttached();        
        public void onDetouched(String reason, boolean isDetouchOperation);
        public void onError(String errorMessage);
        public RaDec getCurrentRaDec(boolean isTelescope);
    }
    
    public SkyViewLogger(Activity activity,SkyViewLoggerListener logger) {
    	// Uses the application context so that the toasts and string lookups do not depend on the
    	// activity that is passed in.
    	super(activity,false,SPP_UUID,1024,true);
    	mSkyViewLoggerListener = logger;
    	mContext = activity.getApplicationContext();
    	mReceiveLock = new Object();
    	mInBuffer = new InputBuffer(mReceiveLock);
    }
    
    public boolean isLoggerOpen() {
    	return isOpen();
    }
    public boolean isLoggerConnected() {
    	return isConnected();
    }
    
    public boolean openLogger() {
    	// Cleared before starting, so a later disconnect is reported as not requested.
    	mIsCloseInstructed = false;
		return startBluetoothChat();
    }
    
    public void closeLogger() {
    	// Set before stopping, so the resulting onBTDisconnected reports the close as requested.
    	mIsCloseInstructed = true;
    	stopBluetoothChat();
    }
}
