/*
 * Tests the Bluetooth features against a simulated accessory built on Robolectric's Bluetooth
 * shadows. Before each test one bonded device named SkyView is set up. connectAccessory connects
 * it from the menu and starts a daemon thread on the shadow socket that records every byte the app
 * sends and answers each 'P' poll with the current RA and Dec counts. Tests move the simulated
 * mount by setting mRaCount and mDecCount, then read the results from the status line,
 * preferences, toasts, an NFC payload and a logger socket connected through connectLogger.
 */
package com.jalrira.stardroid;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalrira.skymap.StarObjInfo;
import com.jalrira.skymap.accessory.SkyViewAccessoryCtrl;
import com.jalrira.skymap.logger.SkyViewLogger;
import com.jalrira.stardroid.activities.DynamicStarMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth jobs: the telescope accessory, calibration, mount initialization and the logger.
 * The host's Bluetooth shadows carry the link; a thread here plays the accessory.
 */
public class TelescopeTest extends AppTest {
	private BluetoothDevice mDevice;
	/**
	 * Both counts are volatile because the test thread sets them and the device thread reads them,
	 * and resets them when it receives 'I'.
	 */
	private volatile int mRaCount = 0;
	private volatile int mDecCount = 0;
	/**
	 * Written by the device thread and read by the test thread, hence the synchronized
	 * StringBuffer; each byte is kept as two hex digits and a space.
	 */
	private final StringBuffer mCommands = new StringBuffer();

	/**
	 * Runs before each test: Bluetooth is enabled and the SkyView device is the only bonded
	 * device.
	 */
	@Before
	public void pairDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		mDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(mDevice).setName("SkyView");
		shadowOf(adapter).setBondedDevices(Collections.singleton(mDevice));
	}

	/** Connects the accessory from the menu and answers its commands as the accessory does. */
	private SkyViewAccessoryCtrl connectAccessory(DynamicStarMapActivity activity) throws Exception {
		menu(activity, R.string.menu_telescope_connect);
		shadowOf(dialog()).clickOnItem(0);
		// The accessory controller is a private field of the activity, so it is read by
		// reflection.
		final SkyViewAccessoryCtrl accessory = ReflectionHelpers.getField(activity, "mAccessory");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return accessory.isAccessoryOpen();
			}
		});
		// getOutputStreamSink gives the bytes the app writes and getInputStreamFeeder feeds what
		// the app reads, so this thread plays the far end of the link.
		final ShadowBluetoothSocket socket = shadowOf((BluetoothSocket)ReflectionHelpers.getField(accessory, "mSocket"));
		Thread device = new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = socket.getOutputStreamSink();
					OutputStream out = socket.getInputStreamFeeder();
					// Runs until the app's stream ends (read gives -1) or an IOException ends the
					// link.
					for(int command; (command = in.read()) >= 0; ) {
						mCommands.append(String.format("%02x ", command));
						if(command == 'I') mRaCount = mDecCount = 0;
						if(command != 'P') continue;
						// The 18-byte reply has 'P' at byte 0, the RA count big-endian in bytes 1
						// to 4 and the Dec count in bytes 5 to 8; the rest stays 0. For example
						// 123456 gives 00 01 E2 40 and -789 gives FF FF FC EB.
						byte[] reply = new byte[18];
						reply[0] = 'P';
						for(int i = 0; i < 4; i++) {
							reply[1 + i] = (byte)(mRaCount >> (24 - 8 * i));
							reply[5 + i] = (byte)(mDecCount >> (24 - 8 * i));
						}
						out.write(reply);
						out.flush();
					}
				} catch (IOException e) {
					//the link is down
				}
			}
		});
		// A daemon thread, so it does not keep the JVM running if the link is never closed.
		device.setDaemon(true);
		device.start();
		return accessory;
	}

	private static double[] numbers(String text) {
		// Runs of any other characters become one space and the last two numbers are returned; "RA
		// 12.5 Dec -3.0" gives 12.5 and -3.0.
		String[] words = text.replaceAll("[^0-9.\\-]+", " ").trim().split(" ");
		return new double[] {Double.parseDouble(words[words.length - 2]), Double.parseDouble(words[words.length - 1])};
	}

	private static String statusLine(DynamicStarMapActivity activity, int line) {
		return ((TextView)activity.findViewById(R.id.status_line)).getText().toString().split("\n")[line];
	}

	/** Picks Jupiter in the planet list of the search dialog; its RA (hours) and Dec. */
	private static double[] pickJupiter(int planetsItem) {
		click(list(), planetsItem);
		// RA and Dec are read from the list item before it is clicked.
		StarObjInfo jupiter = (StarObjInfo)list().getItemAtPosition(3);
		click(list(), 3);
		return new double[] {jupiter.getRa(), jupiter.getDec()};
	}

	@Test
	public void accessoryReportsItsCountsTakesBrightnessAndDetaches() throws Exception {
		prefs.edit().putFloat(app.getString(R.string.pref_pl_brightness), 6f)
				.putFloat(app.getString(R.string.pref_lcd_bl_brightness), 3f).commit();
		DynamicStarMapActivity activity = startApp();
		final SkyViewAccessoryCtrl accessory = connectAccessory(activity);
		mRaCount = 123456;
		mDecCount = -789;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Counts of 123456 and -789 must come back unchanged, so the reply is read as
				// signed big-endian values.
				return accessory.getRa() == 123456 && accessory.getDec() == -789;
			}
		});
		// The first five bytes the app sends must be exactly these, ending in 50, the 'P' poll.
		assertTrue(mCommands.toString(), mCommands.toString().startsWith("42 3f 4c 07 50 "));
		prefs.edit().putFloat(app.getString(R.string.pref_pl_brightness), 2f).commit();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Changing the brightness preference while connected must make the app send the
				// pair 42 03.
				return mCommands.toString().contains("42 03 ");
			}
		});

		// Closing the feeder ends the stream the app reads, which must bring the
		// accessory_detouched toast and close the accessory.
		shadowOf((BluetoothSocket)ReflectionHelpers.getField(accessory, "mSocket")).getInputStreamFeeder().close();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toasted(R.string.accessory_detouched);
			}
		});
		assertFalse(accessory.isAccessoryOpen());
	}

	@Test
	public void calibrationCountsPulsesAndRefusesTooFew() throws Exception {
		// NFC hardware and the NFC feature are both enabled so the activity has an NDEF push
		// callback to read below.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		final DynamicStarMapActivity activity = startApp();
		connectAccessory(activity);
		menu(activity, R.string.menu_calibrate);
		AlertDialog calibration = dialog();
		((ToggleButton)calibration.findViewById(R.id.calib_button_ra)).setChecked(true);
		idleFor(800);
		mRaCount = 400;
		final TextView raPulses = (TextView)calibration.findViewById(R.id.calib_pulse_ra);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The RA pulse display must show the 400 counts set while the RA toggle was on.
				return raPulses.getText().toString().equals("400");
			}
		});
		((ToggleButton)calibration.findViewById(R.id.calib_button_ra)).setChecked(false);
		// Dec pulses are typed in instead of counted: 300 in the input dialog, confirmed with its
		// positive button.
		calibration.findViewById(R.id.calib_input_dec).performClick();
		((EditText)dialog().findViewById(R.id.pulse_input)).setText("300");
		press(AlertDialog.BUTTON_POSITIVE);
		calibration.findViewById(R.id.check_half_ra).performClick();
		calibration.findViewById(R.id.check_reverse_dec).performClick();
		String nfc = new String(shadowOf(NfcAdapter.getDefaultAdapter(activity)).getNdefPushMessageCallback()
				.createNdefMessage(null).getRecords()[0].getPayload());
		// The NFC payload joins four values with slashes; the saved preferences below must match
		// the RA 800 and Dec 300 of this payload.
		assertEquals("800/0/300/1", nfc);
		calibration.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toasted(R.string.calib_saved));
		assertEquals(800, prefs.getInt(app.getString(R.string.pref_ra_step), 0));
		assertEquals(300, prefs.getInt(app.getString(R.string.pref_dec_step), 0));
		assertTrue(prefs.getBoolean(app.getString(R.string.pref_reverse_dec), false));

		menu(activity, R.string.menu_calibrate);
		calibration = dialog();
		calibration.findViewById(R.id.calib_input_ra).performClick();
		((EditText)dialog().findViewById(R.id.pulse_input)).setText("50");
		press(AlertDialog.BUTTON_POSITIVE);
		calibration.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toasted(R.string.tele_init_pulse_not_enough));
	}

	private double[] initializeOnJupiter(DynamicStarMapActivity activity) throws Exception {
		// Clears the recorded toasts so the wait below can only match a tele_init_done toast from
		// this initialization.
		ShadowToast.reset();
		menu(activity, R.string.menu_telescope_init);
		// In the telescope-init dialog the planet entry is row 3, one less than in the search
		// dialog.
		double[] jupiter = pickJupiter(3);
		idleFor(300);
		// The direction dialog shows only in some cases; when it shows, its positive button is
		// pressed.
		if(dialog().isShowing() && shadowOf(dialog()).getTitle().equals(app.getString(R.string.init_direction_dlg_title))) {
			press(AlertDialog.BUTTON_POSITIVE);	//near the meridian: east
		}
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toasted(R.string.tele_init_done);
			}
		});
		return jupiter;
	}

	private double[] telescopeAfter(DynamicStarMapActivity activity, int ra, int dec) throws Exception {
		mRaCount = ra;
		mDecCount = dec;
		idleFor(1500);	//two polls or more with these counts
		return numbers(statusLine(activity, 1));
	}

	@Test
	public void mountInitializationTurnsEncoderStepsIntoRaDec() throws Exception {
		DynamicStarMapActivity activity = startApp();
		menu(activity, R.string.menu_telescope_init);
		assertTrue(toasted(R.string.accessory_not_connected));
		connectAccessory(activity);
		menu(activity, R.string.menu_telescope_init);
		assertTrue(toasted(R.string.tele_init_not_calibrated));

		// With 3600 steps a turn on each axis, 900 RA steps are a quarter turn, 6 hours.
		prefs.edit().putInt(app.getString(R.string.pref_ra_step), 3600).putInt(app.getString(R.string.pref_dec_step), 3600).commit();
		double[] jupiter = initializeOnJupiter(activity);
		double[] telescope = telescopeAfter(activity, 900, 0);	//a quarter turn in RA
		// The expected RA is 6 hours less, wrapped into 0 to 24 by adding 18 instead: Jupiter at
		// 3.0 h gives 21.0 h.
		assertEquals((jupiter[0] + 18) % 24, telescope[0], 0.01);
		assertEquals(jupiter[1], telescope[1], 0.01);

		BluetoothSocket logger = connectLogger(activity);
		double[] logged = numbers(ask(logger, "t\n"));
		// The logger reports RA in degrees, so the status line's hours are multiplied by 15, with
		// a tolerance of 0.2 degrees.
		assertEquals(telescope[0] * 15, logged[0], 0.2);
		assertEquals(telescope[1], logged[1], 0.01);

		// After switching to an altazimuth mount and initializing again, counts of 0 must put the
		// telescope back on Jupiter.
		prefs.edit().putString(app.getString(R.string.pref_mount_type), "altazimuth").commit();
		initializeOnJupiter(activity);
		telescope = telescopeAfter(activity, 0, 0);
		assertEquals(jupiter[0], telescope[0], 0.02);
		assertEquals(jupiter[1], telescope[1], 0.2);
	}

	private BluetoothSocket connectLogger(DynamicStarMapActivity activity) throws Exception {
		menu(activity, R.string.menu_logger_connect);
		final SkyViewLogger logger = ReflectionHelpers.getField(activity, "mLogger");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The logger's server socket is only read once it is no longer null, since
				// deviceConnected needs it.
				return ReflectionHelpers.getField(logger, "mServerSocket") != null;
			}
		});
		BluetoothServerSocket server = ReflectionHelpers.getField(logger, "mServerSocket");
		// deviceConnected makes the bonded device connect to the logger and returns the test's end
		// of that connection.
		BluetoothSocket socket = shadowOf(server).deviceConnected(mDevice);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logger.isLoggerConnected();
			}
		});
		return socket;
	}

	private static String ask(BluetoothSocket logger, String command) throws IOException {
		shadowOf(logger).getInputStreamFeeder().write(command.getBytes());
		StringBuilder answer = new StringBuilder();
		InputStream in = shadowOf(logger).getOutputStreamSink();
		// Reads one byte at a time and appends it after each read, so the loop stops after the
		// newline and the answer includes it.
		for(int c = 0; c != '\n'; answer.append((char)c)) c = in.read();
		return answer.toString();
	}

	@Test
	public void loggerAnswersTheScreenCentre() throws Exception {
		DynamicStarMapActivity activity = startApp();
		BluetoothSocket logger = connectLogger(activity);
		// With no target chosen, both the screen-centre query s and the telescope query t answer
		// with dashes.
		assertEquals("--------/--------\n", ask(logger, "s\n"));
		assertEquals("--------/--------\n", ask(logger, "t\n"));
		assertEquals("invalid command\n", ask(logger, "x\n"));
		menu(activity, R.string.title_search);
		// In the search dialog the planet entry is row 4; picking Jupiter moves the screen centre
		// that s reports, in degrees.
		double[] jupiter = pickJupiter(4);
		double[] logged = numbers(ask(logger, "s\n"));
		assertEquals(jupiter[0] * 15, logged[0], 0.02);
		assertEquals(jupiter[1], logged[1], 0.01);
	}
}
