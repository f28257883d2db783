/*
 * Applies night mode to one Activity window, using a fixed low screen brightness plus the red
 * filter view, or the system brightness with the filter removed.
 */
package com.jalrira.stardroid.activities.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.jalrira.stardroid.views.NightModeFilterView;

/**
 * ナイトモードで画面を暗くし、赤いフィルタを重ねる
 */
public class ActivityLightLevelChanger {
	private static final String LOG_TAG = ActivityLightLevelChanger.class.getSimpleName();
	/**
	 * Fraction of full brightness on the window's 0 to 1 scale.
	 */
	private static final float NIGHT_SCREEN_BRIGHTNESS = 0.05f;

	private final Activity mActivity;
	private final NightModeFilterView mFilter;

	public ActivityLightLevelChanger(Activity activity, NightModeFilterView filter) {
		mActivity = activity;
		mFilter = filter;
	}

	public void setNightMode(boolean nightMode) {
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		params.screenBrightness = nightMode
				? NIGHT_SCREEN_BRIGHTNESS : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		// The attributes must be set again for the change to reach the window.
		mActivity.getWindow().setAttributes(params);
		// The filter is optional; GONE also frees its layout space.
		if(mFilter != null) mFilter.setVisibility(nightMode ? View.VISIBLE : View.GONE);
	}
}
