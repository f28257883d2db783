/*
 * Base for anything a layer draws. Each getter returns an empty immutable list unless a subclass
 * overrides it, so subclasses supply only the kinds they have.
 */
package com.jalrira.stardroid.source;

import java.util.Collections;
import java.util.List;

/**
 * レイヤが天体から受け取る点、ラベル、線、画像。持たないものは空のリスト。
 */
public abstract class AstronomicalSource {
	public List<PointSource> getPoints() {
		return Collections.emptyList();
	}

	public List<TextSource> getLabels() {
		return Collections.emptyList();
	}

	public List<LineSource> getLines() {
		return Collections.emptyList();
	}

	public List<ImageSource> getImages() {
		return Collections.emptyList();
	}
}
