/*
 * Turns Keplerian elements into ecliptic coordinates. Subclasses give a position in the orbital
 * plane plus node, inclination and argument of perihelion for a Julian day, and this class rotates
 * that position into the ecliptic frame. A static helper then tilts ecliptic vectors into the
 * equatorial frame by the obliquity. The no-argument overload uses the current UTC clock.
 */
package com.jalrira.skymap.orbitalelements;

import com.jalrira.skymap.CalcStarPos;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public abstract class KeplerianElementsBase {
	private static final String LOG_TAG = KeplerianElementsBase.class.getSimpleName();
	// 黄道傾斜角 in radian
	protected static final double OBLIQUITY = 0.4090926102968565;
	/**
	 * Returned by getOrbitalPos. xy0 lies in the orbital plane with z left at 0, and the angles
	 * are in degrees, converted to radians only in getPlanetEclipticPos.
	 */
	class OrbitElements {
		double[] xy0 = {0, 0, 0}; //軌道面でのxy座標 in AU
		double node = 0;  //昇交点経度 in degree
		double i = 0; //軌道傾斜角 in degree
		double peri = 0; //近点引数 in degree
	}

	protected abstract OrbitElements getOrbitalPos(double jd);
	
	/**
	 * 現在の惑星の黄道座標を得る
	 * @return xyz成分を格納。単位はAU
	 */
	public double[] getPlanetEclipticPos(){
		// The fields are read in UTC, so the Julian day is computed for universal time.
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int year = time.get(Calendar.YEAR);  
		// Calendar.MONTH is zero-based, so it is shifted to 1–12 before being passed on.
		int month = time.get(Calendar.MONTH) + 1;
		int day = time.get(Calendar.DAY_OF_MONTH);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		return getPlanetEclipticPos(year, month, day, hour, minute, second);
	}
	
	public double[] getPlanetEclipticPos(int year, int month, int day, int hour, int minute, int second){
		double jd = CalcStarPos.getJulianDay(year, month, day, hour, minute, second);
		OrbitElements elm =getOrbitalPos(jd);
		double radNode = elm.node * OrbitalelementsUtils.DEG2RAD;
		double[][] rNode = new double[][]{
			{Math.cos(-radNode), Math.sin(-radNode), 0}
			, {-Math.sin(-radNode), Math.cos(-radNode), 0}
			, {0, 0, 1}
		};
						
		RealMatrix mNode = MatrixUtils.createRealMatrix(rNode);
		double radI = elm.i * OrbitalelementsUtils.DEG2RAD;
		double[][] ri = new double[][]{
			{1, 0, 0}
			, {0, Math.cos(-radI), Math.sin(-radI)}
			, {0, -Math.sin(-radI), Math.cos(-radI)}
		};
		RealMatrix mi = MatrixUtils.createRealMatrix(ri);
		double radomg = elm.peri * OrbitalelementsUtils.DEG2RAD;
		double[][] ro = new double[][]{
			{Math.cos(-radomg), Math.sin(-radomg), 0}
			, {-Math.sin(-radomg), Math.cos(-radomg), 0}
			, {0, 0, 1}
		};
		RealMatrix momg = MatrixUtils.createRealMatrix(ro);
		
		//回転行列を回転作用素をまとめる
		RealMatrix mRot = mNode.multiply(mi.multiply(momg));
		return mRot.operate(elm.xy0);
	}

	/**
	 * 黄道座標を赤道座標に変換する
	 * @param ecl 黄道座標(xyz)。単位はAU
	 * @return xyz成分を格納。単位はAU
	 */
	public static double[] getEclipticToEquatorialPos(double[] ecl){
		
		// Rotation about the x axis by the obliquity: y' = y·cosε − z·sinε and z' = y·sinε +
		// z·cosε, with x unchanged.
		double[][] req = new double[][]{
				{1, 0, 0}
				, {0, Math.cos(OBLIQUITY), -Math.sin(OBLIQUITY)}
				, {0, Math.sin(OBLIQUITY), Math.cos(OBLIQUITY)}
		};
		RealMatrix mEQ = MatrixUtils.createRealMatrix(req);
		return mEQ.operate(ecl);
	}
}
