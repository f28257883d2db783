/*
 * Runs a single RFCOMM link for an Activity, either by listening on a worker thread for one
 * incoming connection or by showing a dialog of bonded devices and connecting to the chosen one on
 * a worker thread. Both paths end in communicate, which reports the link and then reads until the
 * stream ends. mIsOpen, mSocket and mServerSocket are shared between the main and worker threads.
 * stopBluetoothChat clears them before closing the sockets, so a worker that then fails or
 * finishes sees the change and skips onBTConnectionFailed or onBTDisconnected. sendMessage writes
 * on whatever thread calls it.
 */
package com.jalrira.bluetoothchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth(RFCOMM)のシリアル通信。
 * listen=trueなら相手からの接続を待ち、falseならペアリング済みの機器を選んで接続する。
 * 受信(onMessageReceived)と送信(onMessageSent)は通信したスレッドで、それ以外のコールバックはメインスレッドで呼ぶ。
 */
public abstract class BluetoothChat {
	private static final String LOG_TAG = BluetoothChat.class.getSimpleName();
	/**
	 * Name of the service record published while listening.
	 */
	private static final String SERVICE_NAME = "SkyMap";
	/**
	 * Length of discoverability, in seconds, that listening mode asks the user for.
	 */
	private static final int DISCOVERABLE_SEC = 300;

	private final Activity mActivity;
	private final boolean mSecure;
	private final UUID mUuid;
	private final int mBufferSize;
	private final boolean mListen;
	private final BluetoothAdapter mAdapter;
	/**
	 * Created without a Looper, so it posts to the looper of the constructing thread; the object
	 * must be built on the main thread for callbacks to arrive there.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Volatile because the worker threads and the main thread both read and write these three
	 * fields.
	 */
	private volatile boolean mIsOpen = false;
	private volatile BluetoothServerSocket mServerSocket = null;
	private volatile BluetoothSocket mSocket = null;
	/**
	 * Worker thread for the latest accept or connect; it is only started from the main thread.
	 */
	private Thread mThread = null;

	protected abstract void noBTAdapterAvailable();
	protected abstract void onBTConnecting();
	protected abstract void onBTConnected(String deviceName);
	protected abstract void onBTConnectionFailed();
	protected abstract void onBTDisconnected();
	protected abstract void onMessageReceived(byte[] buf, int length);
	protected abstract void onMessageSent(byte[] buf, int length);
	protected abstract void onToastMessageReceived(String message);

	public BluetoothChat(Activity activity, boolean secure, UUID uuid, int bufferSize, boolean listen) {
		mActivity = activity;
		mSecure = secure;
		mUuid = uuid;
		mBufferSize = bufferSize;
		mListen = listen;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Returns false after reporting a missing adapter, after asking the user to turn Bluetooth on
	 * (the caller must call again later), or when no devices are bonded. It returns true once
	 * listening has started or the device dialog is shown.
	 */
	public boolean startBluetoothChat() {
		if(mAdapter == null) {
			noBTAdapterAvailable();
			return false;
		}
		if(!mAdapter.isEnabled()) {
			mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			return false;
		}
		// Ends any earlier session first, so that only one worker and one socket are live at a
		// time.
		stopBluetoothChat();
		if(mListen) {
			ensureDiscoverable(DISCOVERABLE_SEC);
			// Set before the thread starts, so that the check after creating the server socket can
			// see a stop that happens in between.
			mIsOpen = true;
			startThread(new Runnable() {
				@Override
				public void run() {
					try {
						BluetoothServerSocket serverSocket = mSecure
								? mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, mUuid)
								: mAdapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, mUuid);
						// Published so that stopBluetoothChat can close it and end a blocked
						// accept. If the stop ran before this point, it found null, so the socket
						// is closed here instead; accept then throws and connectionFailed returns
						// quietly because mIsOpen is false.
						mServerSocket = serverSocket;
						if(!mIsOpen) closeServerSocket();	//作る前にstopBluetoothChatされた
						BluetoothSocket socket = serverSocket.accept();
						// Only one connection is accepted; later callers are refused once the
						// server socket is closed.
						closeServerSocket();
						communicate(socket, socket.getRemoteDevice().getName());
					} catch (IOException e) {
						connectionFailed(e);
					}
				}
			});
			return true;
		}
		Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
		if(bonded == null || bonded.isEmpty()) {
			onToastMessageReceived("No paired Bluetooth device.");
			return false;
		}
		// The set is copied to a list so that the dialog's item index and the names array use the
		// same order.
		final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(bonded);
		String[] names = new String[devices.size()];
		for(int i = 0; i < names.length; i++) {
			names[i] = devices.get(i).getName();
		}
		// Stays true while the dialog is open; cancelling resets it, and choosing a device keeps
		// it for the connection attempt.
		mIsOpen = true;
		new AlertDialog.Builder(mActivity)
			.setTitle("Select a device")
			.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					connect(devices.get(which));
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mIsOpen = false;
				}
			})
			.show();
		return true;
	}

	/**
	 * Runs on the main thread from the dialog click, so onBTConnecting is called directly before
	 * the worker starts.
	 */
	private void connect(final BluetoothDevice device) {
		onBTConnecting();
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = mSecure
							? device.createRfcommSocketToServiceRecord(mUuid)
							: device.createInsecureRfcommSocketToServiceRecord(mUuid);
					// Published before the blocking connect, so a stop can close it and abort the
					// attempt; the resulting IOException reaches connectionFailed, which stays
					// silent because mIsOpen is already false.
					mSocket = socket;
					socket.connect();
					communicate(socket, device.getName());
				} catch (IOException e) {
					connectionFailed(e);
				}
			}
		});
	}

	private void startThread(Runnable runnable) {
		mThread = new Thread(runnable, LOG_TAG);
		mThread.start();
	}

	/**
	 * Called on a worker thread. The failure callback is posted to the main thread only when the
	 * failure was not caused by stopBluetoothChat.
	 */
	private void connectionFailed(IOException e) {
		Log.w(LOG_TAG, "connection failed: " + e.getMessage());
		mSocket = null;
		if(!mIsOpen) return;	//stopBluetoothChatで閉じた
		mIsOpen = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBTConnectionFailed();
			}
		});
	}

	/**
	 * 接続済みソケットを読み続ける。切れたらonBTDisconnected。
	 */
	private void communicate(final BluetoothSocket socket, final String deviceName) throws IOException {
		InputStream in = socket.getInputStream();
		// The connect path already set this; the listen path sets it here, before reporting the
		// connection.
		mSocket = socket;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBTConnected(deviceName);
			}
		});
		// The buffer is reused for every read, so each chunk is copied into an array of exactly
		// the bytes read. For example, with mBufferSize 1024 a read of 5 bytes passes a 5-byte
		// array.
		byte[] buffer = new byte[mBufferSize];
		try {
			int length;
			// A return of -1 at end of stream, or an IOException from a remote drop or a local
			// close, ends the loop.
			while((length = in.read(buffer)) >= 0) {
				byte[] received = new byte[length];
				System.arraycopy(buffer, 0, received, 0, length);
				onMessageReceived(received, length);
			}
		} catch (IOException e) {
			Log.i(LOG_TAG, "read ended: " + e.getMessage());
		}
		// A different value means stopBluetoothChat already cleared and closed this socket and
		// reported the disconnection itself.
		if(mSocket != socket) return;	//stopBluetoothChatで閉じた
		mSocket = null;
		mIsOpen = false;
		closeQuietly(socket);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBTDisconnected();
			}
		});
	}

	/**
	 * The connection state is captured before the fields are cleared, because isConnected reads
	 * mSocket. onBTDisconnected is then called on the caller's thread only if a link was up.
	 * Calling this with nothing running does nothing.
	 */
	public void stopBluetoothChat() {
		BluetoothSocket socket = mSocket;
		boolean wasConnected = isConnected();
		mIsOpen = false;
		mSocket = null;
		closeServerSocket();
		if(socket != null) closeQuietly(socket);
		if(mThread != null) mThread.interrupt();
		mThread = null;
		if(wasConnected) onBTDisconnected();
	}

	private void closeServerSocket() {
		// The field is cleared before closing, so a later call finds null and returns.
		BluetoothServerSocket serverSocket = mServerSocket;
		mServerSocket = null;
		if(serverSocket == null) return;
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	public boolean isConnected() {
		BluetoothSocket socket = mSocket;
		return (socket != null) && socket.isConnected();
	}

	/**
	 * Throws IOException when there is no connected socket. onMessageSent runs on the calling
	 * thread after the bytes are flushed.
	 */
	public void sendMessage(byte[] buf) throws IOException {
		BluetoothSocket socket = mSocket;
		if(socket == null || !socket.isConnected()) throw new IOException("Bluetooth is not connected");
		OutputStream out = socket.getOutputStream();
		out.write(buf);
		out.flush();
		onMessageSent(buf, buf.length);
	}

	public void sendMessage(String message) throws IOException {
		// The string is encoded with the platform's default charset.
		sendMessage(message.getBytes());
	}

	/**
	 * 検出可能でなければ、durationSec秒間検出可能にするようユーザーに求める。
	 * @return 求めたらtrue
	 */
	public boolean ensureDiscoverable(int durationSec) {
		// Returns false without asking when the adapter is already both connectable and
		// discoverable.
		if(mAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) return false;
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, durationSec);
		mActivity.startActivity(intent);
		return true;
	}
}
