/*
 * Builds the NED object-by-name query URL, asking for tab-separated text, with the object name
 * percent-encoded and appended.
 */
package com.jalrira.skymap;

import android.net.Uri;

public class NEDSearch extends SkyMapSearchBase {

	private static final String BASE_URL = "http://ned.ipac.caltech.edu/cgi-bin/objsearch?extend=no&of=ascii_tab&objname=";
	public NEDSearch() {
	}
	@Override
	protected String makeURLString(String name) {
		return BASE_URL + Uri.encode(name);
	}
}
