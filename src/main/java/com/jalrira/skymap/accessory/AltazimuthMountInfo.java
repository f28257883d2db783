/*
 * Alt-azimuth version of the equatorial mount that turns encoder counts into RA/Dec through the
 * horizon frame. afterInit converts the initial RA/Dec into altitude and azimuth at the site.
 * getCurrentRaDec adds angles derived from the counts to that starting point, keeps the result in
 * range, and converts it back to RA/Dec.
 */
package com.jalrira.skymap.accessory;

import android.app.Activity;

import com.jalrira.skymap.CalcStarPos;
import com.jalrira.stardroid.R;

public class AltazimuthMountInfo extends EquatorialMountInfo {
	private static final String LOG_TAG = AltazimuthMountInfo.class.getSimpleName();
	
	private double mInitAzmuth;
	private double mInitAltitude;
	
	public AltazimuthMountInfo(Activity activity) {
		super(activity);
	}
	//初期位置を方位角と高度に変換
	@Override
	protected void afterInit() {
		// The result is read as index 0 = altitude and index 1 = azimuth. After storing them, the
		// mount is marked initialized and the listener receives the initial position and time.
		double[]altiAzim = CalcStarPos.getStarAltiAzim(
				mParentActivity, 
				mLatitude, 
				mLongitude,
				mInitPos.mRa, 
				mInitPos.mDec);
		mInitAzmuth = altiAzim[1];
		mInitAltitude = altiAzim[0];
		mIsInitialized = true;
		if(null != mOnInitialized) mOnInitialized.onInitialized(mInitPos.mRa, mInitPos.mDec, mInitTime, 0);
	}
	@Override
    public CoordinatePos getCurrentRaDec(int ra, int dec) {
    	// Reverse flags negate the counts, and one full step count equals 360 degrees; for
    	// example, with getRaStep() = 7200, ra = 1800 adds 90 degrees of azimuth.
    	ra *= (getRaReverse()) ? -1 : 1;
    	dec *= (getDecReverse()) ? -1 : 1;
    	double azimuthDegree = 360.0 * ((double)ra/getRaStep());
        double altitudeDegree = 360.0 * ((double)dec/getDecStep());
        azimuthDegree += mInitAzmuth;
        altitudeDegree += mInitAltitude;
        boolean needRecalc = true;
        //高度を±90度の範囲に正規化
        while(needRecalc) {
            if(altitudeDegree > 90.0) {
            	altitudeDegree = 180.0 - altitudeDegree;
            	azimuthDegree += 180.0;
            	needRecalc = true;
            } else if(altitudeDegree < -90.0) {
            	altitudeDegree = -180.0 - altitudeDegree;
            	azimuthDegree -= 180.0;
            	needRecalc = true;
            } else {
            	needRecalc = false;
            }
        }
        while(azimuthDegree < 0) azimuthDegree += 360.0;
        while(azimuthDegree >= 360.0) azimuthDegree -= 360.0;
        double []raDec = CalcStarPos.getStarRaDec(
        		mParentActivity, mLatitude, mLongitude, azimuthDegree, altitudeDegree);
        return new CoordinatePos(raDec[0], raDec[1]);
	}
	@Override
	protected String axisNameHorizontal() {
		return mParentActivity.getString(R.string.calib_title_azimuth);
	}
	@Override
	protected String axisNameVetrical() {
		return mParentActivity.getString(R.string.calib_title_altitude);
	}

}
