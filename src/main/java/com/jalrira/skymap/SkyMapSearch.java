/*
 * Builds the SkyMap search URL by appending the URI-encoded object name to a fixed query base.
 */
package com.jalrira.skymap;

import android.net.Uri;

public class SkyMapSearch extends SkyMapSearchBase {
    
	private static final String BASE_URL = "http://server2.sky-map.org/search?star=";
	public SkyMapSearch() {
	}
	@Override
	protected String makeURLString(String name) {
		return BASE_URL + Uri.encode(name);
	}
}
