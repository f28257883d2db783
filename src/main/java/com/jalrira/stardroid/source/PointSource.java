/*
 * Holds one sky position; the RaDec passed in is kept as is, not copied.
 */
package com.jalrira.stardroid.source;

import com.jalrira.stardroid.units.RaDec;

/**
 * 天球上の点
 */
public class PointSource {
	private final RaDec mPosition;

	public PointSource(RaDec position) {
		mPosition = position;
	}

	public RaDec getPosition() {
		return mPosition;
	}
}
