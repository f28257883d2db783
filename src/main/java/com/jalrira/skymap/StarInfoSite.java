/*
 * Names the two online sources an object search can query.
 */
package com.jalrira.skymap;

public enum StarInfoSite{
		SKY_MAP,
		NED,
	}
