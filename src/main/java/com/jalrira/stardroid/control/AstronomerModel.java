/*
 * Gives the device's current clock time as a new Date on each call.
 */
package com.jalrira.stardroid.control;

import java.util.Date;

/**
 * 天球モデル。時計として今の時刻を与える。
 */
public class AstronomerModel {
	public Date getTime() {
		return new Date();
	}
}
