package com.jalrira.stardroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrira.skymap.accessory.SkyViewAccessoryPreferenceActivity;
import com.jalrira.stardroid.activities.DynamicStarMapActivity;
import com.jalrira.stardroid.activities.EditSettingsActivity;
import com.jalrira.stardroid.renderer.SkyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings screens: location and comet choice with the reload they cause, and the accessory
 * preferences read back through their static getters.
 */
public class SettingsTest extends AppTest {
	/** The host's geocoder: knows Greenwich. */
	@Implements(Geocoder.class)
	public static class GreenwichGeocoder {
		/**
		 * Only the exact name "Greenwich" gives an address; any other name gives an empty list,
		 * and maxResults is ignored.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			Address greenwich = new Address(Locale.UK);
			greenwich.setLatitude(51.4769);
			greenwich.setLongitude(-0.0005);
			return name.equals("Greenwich") ? Collections.singletonList(greenwich) : Collections.<Address>emptyList();
		}
	}

	/**
	 * Finds the row by identity with the Preference object, clicks it, then runs queued
	 * main-looper work so the dialog it opens is showing. Fails the test when no row holds that
	 * preference.
	 */
	private static void clickPreference(PreferenceActivity activity, int keyId) {
		Preference preference = activity.findPreference(activity.getString(keyId));
		ListView list = activity.getListView();
		for(int i = 0; i < list.getCount(); i++) {
			if(list.getItemAtPosition(i) == preference) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no preference " + activity.getString(keyId));
	}

	/**
	 * Opens the button's input dialog, types the value and confirms with OK; the value's checks
	 * belong to the settings screen.
	 */
	private static void enter(View locationView, int buttonId, String value) {
		locationView.findViewById(buttonId).performClick();
		((EditText)shadowOf(dialog()).getView()).setText(value);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	@Config(shadows = GreenwichGeocoder.class)
	public void locationAndCometSelectionAreSavedAndTheAppReloads() throws Exception {
		EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).create().start().resume().visible().get();
		assertTrue(settings.getListView().getHeight() > 0);
		Preference forceGps = settings.findPreference(app.getString(R.string.pref_key_force_gps));
		Preference location = settings.findPreference(app.getString(R.string.pref_key_renew_location));
		// With auto-locate on, forcing GPS is enabled and manual location disabled; turning
		// auto-locate off swaps the two.
		assertTrue(forceGps.isEnabled() && !location.isEnabled());
		clickPreference(settings, R.string.pref_key_no_auto_locate);
		assertTrue(!forceGps.isEnabled() && location.isEnabled());

		View locationView = settings.getListView();	//holds the location row
		// Out-of-range input is stored normalised: latitude 100 becomes "90.0" and longitude -10
		// becomes "350.0", so longitude is kept in 0..360.
		enter(locationView, R.id.button_location_latitude, "100");
		enter(locationView, R.id.button_location_longitude, "-10");
		assertEquals("90.0", prefs.getString(app.getString(R.string.pref_key_latitude), null));
		assertEquals("350.0", prefs.getString(app.getString(R.string.pref_key_longitude), null));
		// Non-numeric text only raises the invalid-value toast.
		enter(locationView, R.id.button_location_latitude, "north");
		assertTrue(toasted(R.string.location_invalid_lat_long_value));
		// Resolved through GreenwichGeocoder. -0.0005 is stored as Double's string "-5.0E-4", and
		// the summary rounds to three decimals: 51.477° and -0.001°.
		enter(locationView, R.id.button_location_from_name, "Greenwich");
		assertEquals("51.4769", prefs.getString(app.getString(R.string.pref_key_latitude), null));
		assertEquals("-5.0E-4", prefs.getString(app.getString(R.string.pref_key_longitude), null));
		assertEquals("Latitude 51.477°, longitude -0.001°",
				((TextView)locationView.findViewById(R.id.textView_location)).getText());

		clickPreference(settings, R.string.pref_comet_select);
		ExpandableListView comets = (ExpandableListView)shadowOf(dialog()).getView();
		// Clicks the first two comets of group 0; the choice is saved ';'-separated as "1P;2P".
		for(int child = 0; child < 2; child++) {
			comets.getExpandableListAdapter().getChildView(0, child, false, null, comets).performClick();
		}
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1P;2P", prefs.getString(app.getString(R.string.pref_comet_select), null));

		// Leaving with Back must return NEED_RELOAD set, since the comet choice changed.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(settings).getResultIntent();
		assertTrue(result.getBooleanExtra(EditSettingsActivity.NEED_RELOAD_EXTRA_KEY, false));

		DynamicStarMapActivity main = startApp();
		menu(main, R.string.menu_settings);
		// Delivers that result as the answer to the settings menu; the reload has taken effect
		// once the comets layer holds two labels.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), android.app.Activity.RESULT_OK, result);
		final SkyView sky = (SkyView)main.findViewById(R.id.sky_view);
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return sky.getTextSources(COMETS_LAYER).size() == 2;
			}
		});
	}

	@Test
	public void accessorySettingsAreSavedAndReadBack() throws Exception {
		SkyViewAccessoryPreferenceActivity accessory = Robolectric.buildActivity(SkyViewAccessoryPreferenceActivity.class)
				.create().start().resume().visible().get();
		assertTrue(accessory.getListView().getHeight() > 0);
		clickPreference(accessory, R.string.pref_pl_brightness);
		// The dialog's first child holds a label at index 0 and the seek bar at index 1.
		ViewGroup bar = (ViewGroup)((ViewGroup)shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals(app.getString(R.string.brightness_dark), ((TextView)bar.getChildAt(0)).getText());
		((SeekBar)bar.getChildAt(1)).setProgress(7);
		// Moving the bar saves at once, so the 7 survives Cancel.
		assertEquals(7f, prefs.getFloat(app.getString(R.string.pref_pl_brightness), 0f), 0f);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(7, SkyViewAccessoryPreferenceActivity.getPLBrightness(app));

		clickPreference(accessory, R.string.pref_lcd_bl_brightness);
		bar = (ViewGroup)((ViewGroup)shadowOf(dialog()).getView()).getChildAt(0);
		((SeekBar)bar.getChildAt(1)).setProgress(2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, SkyViewAccessoryPreferenceActivity.getLCDBrightness(app));

		clickPreference(accessory, R.string.pref_telescope_ask_interval);
		// Row 0 of the interval list is 250; row 1 of the mount list is not equatorial.
		shadowOf(dialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(250, SkyViewAccessoryPreferenceActivity.getTelescopeAskInterval(app));
		clickPreference(accessory, R.string.pref_mount_type);
		shadowOf(dialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertFalse(SkyViewAccessoryPreferenceActivity.isMountTypeEquational(app));
	}
}
