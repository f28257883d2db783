/*
 * Holds shared constants: the app name and two fixed Vector3 values named initial south and down.
 */
package com.jalrira.stardroid;

import com.jalrira.stardroid.units.Vector3;

public class ApplicationConstants {
    public static final String APP_NAME = "Stardroid";
    public static final Vector3 INITIAL_SOUTH = new Vector3(0.0f, -1.0f, 0.0f);
    public static final Vector3 INITIAL_DOWN = new Vector3(0.0f, -1.0f, -9.0f);
}
