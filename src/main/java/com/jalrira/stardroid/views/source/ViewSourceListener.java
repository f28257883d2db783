/*
 * Declares a callback contract for receiving separate lists of polyline, point, image and text
 * sources, where each setter call pairs its list with an int selector.
 */
package com.jalrira.stardroid.views.source;

import com.jalrira.stardroid.source.ImageSource;
import com.jalrira.stardroid.source.LineSource;
import com.jalrira.stardroid.source.PointSource;
import com.jalrira.stardroid.source.TextSource;

import java.util.List;

public interface ViewSourceListener
{
	public void setPolyLineSources(int which, List<LineSource> value);
	public void setPointSources(int which, List<PointSource> value);
	public void setImageSources(int which, List<ImageSource> value);
	public void setTextSources(int which, List<TextSource> value);
}
