/*
 * Base for a layer that gathers drawable items from its astronomical sources. A subclass supplies
 * the sources, an id and a preference key. initialize flattens every source's points, labels,
 * lines and images into four lists and sends them to a ViewSourceListener under the layer id.
 */
package com.jalrira.stardroid.layers;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.jalrira.stardroid.source.AstronomicalSource;
import com.jalrira.stardroid.source.ImageSource;
import com.jalrira.stardroid.source.LineSource;
import com.jalrira.stardroid.source.PointSource;
import com.jalrira.stardroid.source.TextSource;
import com.jalrira.stardroid.util.MiscUtil;
import com.jalrira.stardroid.views.source.ViewSourceListener;

import java.util.ArrayList;

/**
 * 天体のリストから点、ラベル、線、画像を集めて描画側へ渡すレイヤ
 */
public abstract class AbstractSourceLayer {
	private static final String LOG_TAG = MiscUtil.getTag(AbstractSourceLayer.class);

	protected final Resources resources;

	public AbstractSourceLayer(Resources resources, boolean shouldUpdate) {
		this.resources = resources;
	}

	protected Resources getResources() {
		return resources;
	}

	protected abstract void initializeAstroSources(ArrayList<AstronomicalSource> sources);

	public abstract int getLayerId();

	protected abstract int getLayerNameId();

	public abstract String getPreferenceId();

	/**
	 * 天体を作り直し、getLayerId()のレイヤとしてlistenerへ渡す。設定でオフなら空のリストを渡す。
	 */
	public synchronized void initialize(ViewSourceListener listener, SharedPreferences preferences) {
		ArrayList<PointSource> points = new ArrayList<PointSource>();
		ArrayList<TextSource> labels = new ArrayList<TextSource>();
		ArrayList<LineSource> lines = new ArrayList<LineSource>();
		ArrayList<ImageSource> images = new ArrayList<ImageSource>();
		// A missing preference counts as on.
		if(preferences.getBoolean(getPreferenceId(), true)) {
			ArrayList<AstronomicalSource> sources = new ArrayList<AstronomicalSource>();
			// A fresh list is filled on every call, so the sources are rebuilt each time.
			initializeAstroSources(sources);
			for(AstronomicalSource source : sources) {
				points.addAll(source.getPoints());
				labels.addAll(source.getLabels());
				lines.addAll(source.getLines());
				images.addAll(source.getImages());
			}
		}
		// All four lists are sent even when empty, so a switched-off layer still sends four empty
		// lists under its id.
		listener.setPointSources(getLayerId(), points);
		listener.setTextSources(getLayerId(), labels);
		listener.setPolyLineSources(getLayerId(), lines);
		listener.setImageSources(getLayerId(), images);
	}
}
