/*
 * Holds a debug switch that is always false, whatever MyDebug.DEBUG is.
 */
package com.jalrira.skymap.accessory;

import com.jalrira.skymap.MyDebug;

public class MyDebugBT {
	public static final boolean DEBUG = MyDebug.DEBUG && false;
}
