/*
 * Shows the settings screen built from the preference_screen XML, keeps the two location
 * preferences in step with the "no auto locate" checkbox, and records whether any setting that
 * needs a data reload was changed. onCreate resolves the preference keys from resources, inflates
 * the XML and then wires the checkbox, in that order, because setupPreference looks the
 * preferences up by those keys. The shared-preference listener is registered in onResume and
 * removed in onPause, so changes are only tracked while the screen is in the foreground. Pressing
 * back returns the reload flag to the caller in the result intent. The static useSkyMapOrg helper
 * reports which star information server is selected.
 */
package com.jalrira.stardroid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.jalrira.stardroid.R;
import com.jalrira.stardroid.activities.util.ActivityLightLevelChanger;
import com.jalrira.stardroid.activities.util.ActivityLightLevelManager;
import com.jalrira.stardroid.activities.util.AdPreferenceActivity;
import com.jalrira.stardroid.util.MiscUtil;
import com.jalrira.stardroid.views.InputLocationPreference;

public class EditSettingsActivity extends AdPreferenceActivity  
implements OnSharedPreferenceChangeListener {
	private static final String TAG = MiscUtil.getTag(EditSettingsActivity.class);
	/**
	 * Extra key under which the back-key result carries mIsNeedReload.
	 */
	public static final String NEED_RELOAD_EXTRA_KEY = "mIsNeedReload";
	private Preference mForceGPSPref;
	private CheckBoxPreference mNoAutoLocatePref;
	private InputLocationPreference mInputLocPref;
	private String FORCE_GPS;
	private String NO_AUTO_LOCATE;
	private String INPUT_LOCATION;
	private ActivityLightLevelManager activityLightLevelManager;
	/**
	 * Becomes true once any of the four reload-relevant keys changes; nothing in this class sets
	 * it back to false.
	 */
	private boolean mIsNeedReload = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		FORCE_GPS = res.getString(R.string.pref_key_force_gps);
		NO_AUTO_LOCATE = res.getString(R.string.pref_key_no_auto_locate);
		INPUT_LOCATION = res.getString(R.string.pref_key_renew_location);
		activityLightLevelManager = new ActivityLightLevelManager(
				new ActivityLightLevelChanger(this, null), this);
		
		// Must run before setupPreference, since findPreference returns null for keys not yet
		// added and the later calls would then fail.
		addPreferencesFromResource(R.xml.preference_screen);
		setupPreference();
	}
	
	
	private void setupPreference() {
		mForceGPSPref = findPreference(FORCE_GPS);
		// The casts rely on the XML declaring these keys with these preference types; a different
		// type throws ClassCastException.
		mNoAutoLocatePref = (CheckBoxPreference) findPreference(NO_AUTO_LOCATE);
		mInputLocPref = (InputLocationPreference) findPreference(INPUT_LOCATION);
		mNoAutoLocatePref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Applies the new value at once; returning true lets the checkbox store
						// it.
						setPreferenceState(((Boolean) newValue).booleanValue());
						return true;
					}
				});
		// The change listener fires only on later edits, so the initial enabled state is synced
		// here from the stored value.
		setPreferenceState(mNoAutoLocatePref.isChecked()); 
	}

	/**
	 * Manual location and forced GPS are mutually exclusive: check=true (auto locate off) disables
	 * force GPS and enables location input, and check=false does the reverse.
	 */
	private void setPreferenceState(boolean check) {
		mForceGPSPref.setEnabled(!check);
		mInputLocPref.setEnabled(check);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		activityLightLevelManager.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		activityLightLevelManager.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    boolean result = false;    
	    switch(keycode) {
	        // Back sets RESULT_OK with the reload flag, so after a star map size change the caller
	        // receives true; other keys get default handling.
	        case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent();
				intent.putExtra(NEED_RELOAD_EXTRA_KEY, mIsNeedReload);
				setResult(RESULT_OK, intent);
	            finish();
	            result = true;
	            break;
	        default:
	            result = super.onKeyDown(keycode, e);
	            break;
	    }
	    return result;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only these four keys set the flag; any other key leaves it unchanged.
		if(key.equals(getString(R.string.pref_key_starmap_size))) {
			mIsNeedReload = true;
		}else if(key.equals(getString(R.string.pref_key_ngc_map_size))) {
			mIsNeedReload = true;
		}else if(key.equals(getString(R.string.pref_comet_select))) {
			mIsNeedReload = true;
		}else if(key.equals(getString(R.string.pref_key_messier_with_ngc_number))) {
			mIsNeedReload = true;
		}
		
	}
	
	/**
	 * Reads the star server setting and falls back to the sky-map entry value, so it returns true
	 * when nothing has been saved yet.
	 */
	public static boolean useSkyMapOrg(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = pref.getString(context.getString(R.string.pref_star_server),
				context.getString(R.string.star_info_server_sky_map_entry_val));
		return key.equals(context.getString(R.string.star_info_server_sky_map_entry_val));
	}
}
