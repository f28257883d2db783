/*
 * Places one comet on the sky at the model's time. The constructor turns that time into UTC
 * calendar fields, gets the position from the comet's orbital elements through CalcStarPos, and
 * stores one point and one name label. The position is fixed at construction, so later calls
 * return the same lists.
 */
package com.jalrira.stardroid.provider.ephemeris;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.jalrira.skymap.CalcStarPos;
import com.jalrira.skymap.orbitalelements.CometElements;
import com.jalrira.stardroid.control.AstronomerModel;
import com.jalrira.stardroid.source.AstronomicalSource;
import com.jalrira.stardroid.source.PointSource;
import com.jalrira.stardroid.source.TextSource;
import com.jalrira.stardroid.units.RaDec;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * MPC軌道要素から求めた、モデルの時刻での彗星の位置(点と名前のラベル)
 */
public class CometSource extends AstronomicalSource {
	private static final String LOG_TAG = CometSource.class.getSimpleName();

	private final List<PointSource> mPoints;
	private final List<TextSource> mLabels;

	public CometSource(CometElements.Elements elements, Resources resources,
			AstronomerModel model, SharedPreferences preferences) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTime(model.getTime());
		// Calendar.MONTH counts from 0, so March (2) is passed as 3.
		double[] pos = CalcStarPos.getPlanetPos(new CometElements(elements),
				utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH),
				utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		// The returned angles are treated as radians.
		float ra = (float)Math.toDegrees(pos[CalcStarPos.RA]);
		// Negative right ascension is wrapped into 0 to 360. For example, -1.5 rad gives -85.94°,
		// which becomes 274.06°.
		if(ra < 0) ra += 360f;
		RaDec raDec = new RaDec(ra, (float)Math.toDegrees(pos[CalcStarPos.DEC]));
		// Both lists are immutable and share one RaDec, so changing its public fields moves both
		// the point and the label.
		mPoints = Collections.singletonList(new PointSource(raDec));
		mLabels = Collections.singletonList(new TextSource(elements.getName(), raDec));
	}

	@Override
	public List<PointSource> getPoints() {
		return mPoints;
	}

	@Override
	public List<TextSource> getLabels() {
		return mLabels;
	}
}
