/*
 * Stand-in for Stardroid's OpenGL sky renderer, which is not rebuilt: a plain View that keeps
 * what each layer hands it (points, labels, lines and images by layer id) and draws no sky.
 */
package com.jalrira.stardroid.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.jalrira.stardroid.source.ImageSource;
import com.jalrira.stardroid.source.LineSource;
import com.jalrira.stardroid.source.PointSource;
import com.jalrira.stardroid.source.TextSource;
import com.jalrira.stardroid.views.source.ViewSourceListener;

import java.util.List;

public class SkyView extends View implements ViewSourceListener {
	private final SparseArray<List<PointSource>> mPoints = new SparseArray<List<PointSource>>();
	private final SparseArray<List<TextSource>> mLabels = new SparseArray<List<TextSource>>();
	private final SparseArray<List<LineSource>> mLines = new SparseArray<List<LineSource>>();
	private final SparseArray<List<ImageSource>> mImages = new SparseArray<List<ImageSource>>();

	public SkyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized void setPolyLineSources(int which, List<LineSource> value) {
		mLines.put(which, value);
	}

	@Override
	public synchronized void setPointSources(int which, List<PointSource> value) {
		mPoints.put(which, value);
	}

	@Override
	public synchronized void setImageSources(int which, List<ImageSource> value) {
		mImages.put(which, value);
	}

	@Override
	public synchronized void setTextSources(int which, List<TextSource> value) {
		mLabels.put(which, value);
	}

	public synchronized List<PointSource> getPointSources(int which) {
		return mPoints.get(which);
	}

	public synchronized List<TextSource> getTextSources(int which) {
		return mLabels.get(which);
	}
}
