/*
 * Pairs label text with a sky position; the RaDec passed in is kept as is, not copied.
 */
package com.jalrira.stardroid.source;

import com.jalrira.stardroid.units.RaDec;

/**
 * 天球上のラベル
 */
public class TextSource {
	private final String mText;
	private final RaDec mPosition;

	public TextSource(String text, RaDec position) {
		mText = text;
		mPosition = position;
	}

	public String getText() {
		return mText;
	}

	public RaDec getPosition() {
		return mPosition;
	}
}
