/*
 * A mutable pair of sky coordinates in degrees, held in public fields.
 */
package com.jalrira.stardroid.units;

/**
 * 赤経・赤緯(ともに度)
 */
public class RaDec {
	public float ra;
	public float dec;

	public RaDec(float ra, float dec) {
		this.ra = ra;
		this.dec = dec;
	}
}
