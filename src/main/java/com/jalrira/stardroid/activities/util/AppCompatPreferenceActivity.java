package com.jalrira.stardroid.activities.util;

import android.preference.PreferenceActivity;

/**
 * 設定画面の基底クラス(サポートライブラリを使わないPreferenceActivity)
 */
public class AppCompatPreferenceActivity extends PreferenceActivity {
}
