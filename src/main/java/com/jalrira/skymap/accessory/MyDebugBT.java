package com.jalrira.skymap.accessory;

public class MyDebugBT {
	public static final boolean DEBUG = MyDebug.DEBUG && false;
}
