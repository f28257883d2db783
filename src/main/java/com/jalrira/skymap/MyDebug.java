/*
 * Holds one compile-time debug flag, set to false.
 */
package com.jalrira.skymap;

public class MyDebug {
	
	public static final boolean DEBUG=false;
}
