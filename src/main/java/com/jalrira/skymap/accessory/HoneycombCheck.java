/*
 * Reports whether the device runs Honeycomb (API 11) or later, and whether such a device also has
 * an extra-large screen layout in its current configuration.
 */
package com.jalrira.skymap.accessory;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Honeycombかどうかをチェックするクラス
 *
 */
public class HoneycombCheck {
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; 
    }

    public static boolean isHoneycombTablet(Context context) {
        return isHoneycomb() && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
