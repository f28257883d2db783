package com.jalrira.skymap;

public class SkyMapSearch extends SkyMapSearchBase {
    
	private static final String BASE_URL = "http://server2.sky-map.org/search?star=";
	public SkyMapSearch() {
	}
	@Override
	protected String makeURLString(String name) {
		String n = new String(name);
		n = n.replaceAll(" ", "%20");
		String url = BASE_URL + n;
		return url;
	}
}
