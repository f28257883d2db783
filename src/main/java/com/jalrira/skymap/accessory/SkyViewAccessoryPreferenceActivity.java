/*
 * Shows the accessory settings screen and offers static readers for the same settings, so other
 * classes can read them without opening the screen. onCreate loads the preference layout and sets
 * both brightness sliders to a range of 0..8 with a default of 4. The static getters read the same
 * keys from the default shared preferences and turn the stored values into ints, falling back to
 * defaults when a value is out of range or unrecognized.
 */
package com.jalrira.skymap.accessory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.jalrira.stardroid.R;
import com.jalrira.stardroid.activities.util.AdPreferenceActivity;
import com.jalrira.uitools.SeekBarPreference;

public class SkyViewAccessoryPreferenceActivity extends AdPreferenceActivity{
	
	private final static String LOG_TAG = SkyViewAccessoryPreferenceActivity.class.getSimpleName();

	/**
	 * The 0..8 range matches the nine-entry brightness tables in SkyViewAccessoryCtrl.
	 */
	private final static int PL_MAX_BRIGHTNESS = 8;
	private final static int PL_MIN_BRIGHTNESS = 0;
	private final static int PL_DEFAULT_BRIGHTNESS = 4;

	private final static int LCD_MAX_BRIGHTNESS = 8;
	private final static int LCD_MIN_BRIGHTNESS = 0;
	private final static int LCD_DEFAULT_BRIGHTNESS = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.accessory_pref);

        //SeekBarの範囲設定
        SeekBarPreference seekBar = (SeekBarPreference)findPreference(getString(R.string.pref_pl_brightness));
        seekBar.setRange(PL_MIN_BRIGHTNESS, PL_MAX_BRIGHTNESS, PL_DEFAULT_BRIGHTNESS);
		seekBar.setSetPrefOnChanged(true);

        seekBar = (SeekBarPreference)findPreference(getString(R.string.pref_lcd_bl_brightness));
		seekBar.setRange(LCD_MIN_BRIGHTNESS, LCD_MAX_BRIGHTNESS, LCD_DEFAULT_BRIGHTNESS);
		seekBar.setSetPrefOnChanged(true);
    }
	public static SharedPreferences getPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getLCDBrightness(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The slider value is stored as a float and rounded, so 3.6 becomes 4; out-of-range
		// results fall back to the default instead of being clamped, so 9 becomes 4.
		int result = Math.round(pref.getFloat(context.getString(R.string.pref_lcd_bl_brightness), LCD_DEFAULT_BRIGHTNESS));
		if(result < 0) result = LCD_DEFAULT_BRIGHTNESS;
		if(result > LCD_MAX_BRIGHTNESS) result = LCD_DEFAULT_BRIGHTNESS;
		return result;
	}

	public static int getPLBrightness(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Same rounding and fallback rules as getLCDBrightness, applied to the PL key.
		int result = Math.round(pref.getFloat(context.getString(R.string.pref_pl_brightness), PL_DEFAULT_BRIGHTNESS));
		if(result < 0) result = PL_DEFAULT_BRIGHTNESS;
		if(result > PL_MAX_BRIGHTNESS) result = PL_DEFAULT_BRIGHTNESS;
		return result;
	}

	/**
	 * A missing preference defaults to the 500 ms entry, and a string matching none of the three
	 * entries also yields 500.
	 */
	static public int getTelescopeAskInterval(Context context) {
		int askIntervalVal = 500;
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String askInterval = pref.getString(context.getString(R.string.pref_telescope_ask_interval)
				,context.getString(R.string.setting_ask_interval_entryval_500mS));
		if(askInterval.equals(context.getString(R.string.setting_ask_interval_entryval_250mS))) {
			askIntervalVal = 250;
		}else if(askInterval.equals(context.getString(R.string.setting_ask_interval_entryval_500mS))) {
			askIntervalVal = 500;
		}else if(askInterval.equals(context.getString(R.string.setting_ask_interval_entryval_1S))) {
			askIntervalVal = 1000;
		}
		return askIntervalVal;
	}

	/**
	 * Returns true when the mount-type preference is absent, because the equatorial entry value is
	 * used as the default.
	 */
	static public boolean isMountTypeEquational(Context context) {
		final String strEquational = context.getString(R.string.setting_mount_type_equatorial_entryval);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String mountType = pref.getString(context.getString(R.string.pref_mount_type), strEquational);
		if(mountType.equals(strEquational)) {
			return true;
		}else {
			return false;
		}
	}
}
