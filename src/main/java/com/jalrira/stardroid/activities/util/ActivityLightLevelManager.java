/*
 * Keeps an Activity's night mode in step with a boolean preference that is off when absent.
 * onResume registers for changes and applies the current value, and onPause unregisters, so a
 * change made while paused is applied at the next resume.
 */
package com.jalrira.stardroid.activities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrira.stardroid.R;

/**
 * ナイトモードの設定を読み、Activityが前面にある間はその変更に従う
 */
public class ActivityLightLevelManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String LOG_TAG = ActivityLightLevelManager.class.getSimpleName();

	private final ActivityLightLevelChanger mChanger;
	private final SharedPreferences mPreferences;
	private final String mNightModeKey;

	public ActivityLightLevelManager(ActivityLightLevelChanger changer, Context context) {
		mChanger = changer;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mNightModeKey = context.getString(R.string.pref_key_night_mode);
	}

	public void onResume() {
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		mChanger.setNightMode(isNightMode());
	}

	public void onPause() {
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	public boolean isNightMode() {
		return mPreferences.getBoolean(mNightModeKey, false);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to other keys are ignored.
		if(mNightModeKey.equals(key)) mChanger.setNightMode(isNightMode());
	}
}
