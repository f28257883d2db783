package com.jalrira.skymap;

import android.content.Context;
import android.util.Log;

import com.jalrira.skymap.orbitalelements.KeplerianElementsBase;
import com.jalrira.skymap.orbitalelements.PlanetElements;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 星の場所の変換に関するクラス
 *
 */
public class CalcStarPos {
	
	private static final String LOG_TAG = "CalcStarPos";
	/**
	 * RA/DEC index the array from getStarRaDec, and ALTITUDE/AZIMUTH the one from getStarAltiAzim.
	 * AZIMUTH shares index 1 with DEC.
	 */
	public static final int RA = 0;
	public static final int DEC = 1;
	public static final int AZIMUTH = 1;
	public static final int ALTITUDE = 0;

	/**
	 * 西暦からユリウス日を計算するメソッド
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param sec
	 * @return
	 */
	public static double getJulianDay(int year, int month, int day, int hour, int minute, int sec) {
		int Y, M, D;
		double jd;
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year. Example: 2000-01-01 12:00 gives Y=1999, M=13,
		// floor(365.25*1999)=730134, +4-19, +floor(30.59*11)=336, +1+1721088.5, +0.5 = 2451545.0.
		if(month == 1 || month == 2) {
			Y = year-1;
			M = month+12;
		} else {
			Y = year;
			M = month;
		}
		D = day;
		// The Y/400 and Y/100 terms apply the Gregorian leap-year rule.
		jd = Math.floor(365.25 * Y) + Math.floor(((double)Y)/400) - Math.floor(((double)Y)/100);
		jd += Math.floor(30.59 * (M - 2));
		jd += D + 1721088.5;
		jd += ((double)hour)/24;
		jd += ((double)minute)/1440;
		jd += ((double)sec)/86400;
		
		return jd;
	}
	/**
	 * グリニッジ恒星時を計算するメソッド
	 * @param year
	 * @param month
	 * @param day
	 * @param h
	 * @param m
	 * @param s
	 * @return　グリニッジ恒星時（hour)
	 */
	private static double getGMST(int year, int month, int day, int h, int m, int s) {
		double jd;
		double DU;
		double sidereal;
		jd = getJulianDay(year, month, day, h, m, s);
		// Days elapsed since JD 2440000.5. Multiplying by 24 gives hours, left unreduced. Callers
		// wrap the result into 0-24.
		DU = jd - 2440000.5;
		sidereal = 0.671262 + 1.0027379094*DU;	//単位は日
		return (24*sidereal);
	}
	/**
	 * 恒星時を計算するメソッド。表示時刻から9時間戻した時刻で計算するため、日付が1日前になる場合があるので注意！
	 * @param context　アプリのコンテキスト
	 * @param longitude 観測地の経度
	 * @param year
	 * @param month
	 * @param day
	 * @param h
	 * @param m
	 * @param s
	 * @return　恒星時
	 */
	private static double getSiderealTime(Context context, double longitude, int year, int month, int day, int h, int m, int s) {
		int gyear=0, gmonth=0, gday=0;
		double sidtime;
		int gh, gm, gs;
		
		gh = h; gm=m; gs=s;

		// Treats h as a clock 9 hours ahead of UTC and shifts it back before calling getGMST,
		// which works on Greenwich time.
		if(h>=9) {
			gh = h-9;
			gday = day;
			gmonth = month;
			gyear = year;			
		} else {
			// Before 09:00 the date rolls back one day, e.g. 03:00 becomes 18:00 on the previous
			// day.
			gh = h+24-9;
			if(day>1) {
				gday = day - 1;
				gmonth = month;
				gyear=year;
			} else {
				// Day 1 rolls back to the last day of the previous month, and January 1 to
				// December 31 of the previous year.
				switch(month) {
				// These months follow a 31-day month.
				case 2: case 4: case 6: case 8: case 9: case 11:
					gday = 31;
					gmonth = month - 1;
					gyear = year;
					break;
				case 3:
					// March 1 rolls back to February 29 in Gregorian leap years, otherwise to
					// February 28.
					if(year%4 == 0) {
						if(year%4!=0 || year%100 != 0 || year%400 == 0) {
							gday = 29;
						} else {
							gday = 28;
						}
					} else {
						gday = 28;
					}
					gmonth = 2;
					gyear = year;
					break;
				// These months follow a 30-day month.
				case 5: case 7: case 10: case 12:
					gday = 30;
					gmonth = month - 1;
					gyear = year;
					break;
				case 1:
					gday = 31;
					gmonth = 12;
					gyear = year - 1;
					break;
				}
			}
		}
		sidtime = getGMST(gyear, gmonth, gday, gh, gm, gs);
		// East longitude adds longitude/15 hours at 15 degrees per hour, e.g. 135 degrees gives +9
		// h. The loops keep the result within 0-24 h.
		sidtime += longitude/15;
		while(sidtime<0.0) {
			sidtime += 24.0;
		}
		while(sidtime>24.0) {
			sidtime -=24.0;
		}
		
		
		return sidtime;
	}
	/**
	 * 時角を赤経に変換するメソッド
	 * @param context　アプリのコンテキスト
	 * @param longitude 観測地の経度
	 * @param year
	 * @param month
	 * @param day
	 * @param h
	 * @param m
	 * @param s
	 * @param t 時角
	 * @return 赤経
	 */
	private static double hourAngleToRa(Context context, double longitude, int year, int month, int day, int h, int m,int s, double t) {
		double ra;
		// Inverse of raToHourAngle; both use t = ra - sidereal.
		ra = t + getSiderealTime(context, longitude, year, month, day, h,m,s);
		while(ra<-0.0) {
			ra+=24;
		}
		while(ra>24.0) {
			ra-=24.0;
		}
		return ra;
	}
	/**
	 * 現在時刻で時角を赤経に変換するメソッド
	 * @param context　アプリのコンテキスト
	 * @param longitude
	 * @param t
	 * @return
	 */
	private static double hourAngleToRa(Context context, double longitude, double t) {
		// Fields come from the default time zone, which getSiderealTime then shifts back 9 hours.
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		return hourAngleToRa(context, longitude, year, month, day, h, m, s, t);
	}
	/**
	 * 赤経を時角（南中時からのオフセット）に変換するメソッド
	 * @param context
	 * @param longitude
	 * @param year
	 * @param month
	 * @param day
	 * @param h
	 * @param m
	 * @param s
	 * @param ra
	 * @return
	 */
	private static double raToHourAngle(Context context, double longitude, int year, int month, int day, int h, int m,int s, double ra) {
		double t;
		double sidereal = getSiderealTime(context, longitude, year, month, day, h, m, s);
		t = ra - sidereal;
		// The result is reduced to -12..12 hours, so its sign tells which side of the meridian the
		// object is on.
		while(t < -12.0) {
			t += 24.0;
		}
		while(t > 12.0) {
			t -= 24.0;
		}
		return t;
	}
	/**
	 * 赤経を時角（南中時からのオフセット）に変換するメソッド
	 * @param context
	 * @param longitude
	 * @param ra
	 * @return
	 */
	public static double raToHourAngle(Context context, double longitude, double ra) {
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		return raToHourAngle(context, longitude, year, month, day, h, m, s, ra);

	}
	/**
	 * 高度、方位角から赤経、赤緯を取得するメソッド
	 * @param context　アプリのコンテキスト
	 * @param latitude　緯度
	 * @param longitude　経度
	 * @param azm　方位角
	 * @param alt　高度
	 * @return	赤経、赤緯
	 */
	public static double[] getStarRaDec(Context context, double latitude,double longitude, double azm, double alt ) {
		double[] raDec=new double[2];
		double phi;	//観測地の緯度
		double h;	//star height
		double A;	//star azm
		double sedd_del;	//sin(delta)
		double cost_sint;	//cos(delta)*cos(t)
		double cost_cost;	//cos(delta)*sin(t)
		double t;			//hour angle
		final double radOffset = Math.PI/180;
		
		raDec[RA] = 0;
		raDec[DEC] = 0;
		phi = latitude * radOffset;
		h = alt * radOffset;
		// Re-measures the azimuth from 180 degrees, the reference the formulas below use.
		A = (180-azm) * radOffset;

		double sin_h = Math.sin(h);
		double cos_h = Math.cos(h);
		double sin_A = Math.sin(A);
		double cos_A = Math.cos(A);
		double sin_phi = Math.sin(phi);
		double cos_phi = Math.cos(phi);
		
		sedd_del = sin_h * sin_phi - cos_h * cos_phi * cos_A;
		cost_sint = cos_phi * sin_h + sin_phi * cos_h * cos_A;
		cost_cost = cos_h * sin_A;
		
		// When cos(delta)*cos(t) is exactly 0, RA is left at 0.
		if(cost_sint!=0) {
			// atan2 keeps the full-circle hour angle. Degrees / 15 gives hours.
			t = (Math.atan2(cost_cost, cost_sint) * 180 / Math.PI)/15.0;	//15等分、単位は時
			raDec[RA] = hourAngleToRa(context, longitude, t);
		} else {
			raDec[RA] = 0;
		}
		// Declination in degrees, within -90..90. RA above is in hours.
		raDec[DEC] = Math.asin(sedd_del)/radOffset;
		return raDec;
	}
	
	/**
	 * 赤経、赤緯から高度、方位角を取得するメソッド
	 * @param context　アプリのコンテキスト
	 * @param latitude　緯度(deg)
	 * @param longitude　経度(deg)
	 * @param ra　赤経(hour)
	 * @param dec 赤緯(deg)
	 * @return　高度、方位角(deg)
	 */
	public static double[] getStarAltiAzim(Context context, double latitude,double longitude, double ra, double dec) {
		double phi;		//観測地の緯度(rad)
		double h;		//高度(rad)
		double A;		//方位角(rad)
		double delta;	//赤緯(rad)
		double t;		//時角(rad)
		double cost_cost, cosd_sint, sind_sinp_cosd_cosp_cost, cost_cosp_sind_sinp_cost, cosh;
		double sinh;
		double cotA, tanA;
		
		phi = latitude * Math.PI/180;
		// Hour angle in hours to radians: 1 h = 15 degrees = PI/12.
		t = raToHourAngle(context, longitude, ra) * Math.PI/12;
		delta = dec *Math.PI/180;
		
		cost_cost = Math.cos(t);
		double cosd = Math.cos(delta);
		double sind = Math.sin(delta);
		double sinp = Math.sin(phi);
		double cosp = Math.cos(phi);
		sinh = sind * sinp + cosd * cosp * cost_cost;
		h=Math.asin(sinh);
		
		cosh = Math.cos(h);	//-90-90のあいだなので、cosh>=0
		cosd_sint = cosd * Math.sin(t);
		cost_cosp_sind_sinp_cost = -cosp * sind + sinp * cosd * cost_cost;
		
		cotA = 0;
		tanA = 0;
		
		if(cosh!=0) {
			cotA = cost_cosp_sind_sinp_cost/cosh;
			tanA = cosd_sint / cosh;
		}
		
		if(cosh < 0) {
			Log.w(LOG_TAG, "Invalid cosh");
			return(new double[] {0.0f, 0.0f});
		}
		
		A = Math.PI/2;	//初期値
		if(cost_cosp_sind_sinp_cost!=0) {
			// atan covers only -PI/2..PI/2. Adding PI for a negative denominator restores the
			// other half, as atan2 would.
			A = Math.atan(cosd_sint / cost_cosp_sind_sinp_cost);
			if(cost_cosp_sind_sinp_cost < 0) {
				A += Math.PI;
			}
		} else {
			// With a zero denominator, A stays PI/2 or becomes 3PI/2 by the sign of the sine term.
			if(tanA<0) {
				A += Math.PI;
			}
		}
		// Converts the angle back to the azimuth convention of the input, then wraps it into
		// 0..2PI.
		A = Math.PI - A;
		
		while(A< 0) {
			A += Math.PI*2;
		}
		while(A> Math.PI*2) {
			A -= Math.PI*2;
		}
		
		double[] dir = new double[2];
		dir[ALTITUDE] = h*180/Math.PI;
		dir[AZIMUTH] = A*180/Math.PI;
		return dir;	
	}
	/**
	 * ケプラー要素から惑星の位置を求めるメソッド
	 * @param planetInfo　惑星のケプラー要素
	 * @param year
	 * @param month
	 * @param day
	 * @param h
	 * @param m
	 * @param s
	 * @return double[0] RA(rad)、double[1] DEC(rad)
	 */
	public static double[] getPlanetPos(KeplerianElementsBase planetInfo, int year, int month, int day, int h, int m,int s) {
		
		PlanetElements earthInfo = new PlanetElements();
		
	    double[] abc_c = planetInfo.getPlanetEclipticPos(year, month, day, h, m, s);
        double[] abc_q = PlanetElements.getEclipticToEquatorialPos(abc_c);
        
        double[] earth_c = earthInfo.getPlanetEclipticPos(year, month, day, h, m, s);
		double[] earth_q = PlanetElements.getEclipticToEquatorialPos(earth_c);

        //デカルト座標の距離計算
        double r = 0;
		// Subtracting earthInfo's position turns the vector into one from that body to the planet.
		// r is its length.
		for (int i=0; i< 3; i++){
			abc_q[i] -= earth_q[i];
			r += abc_q[i] * abc_q[i];
		}
    	r = Math.sqrt(r);

        // RA comes from atan2 in -PI..PI, not 0..2PI. If both positions coincide, r is 0 and dec
        // is NaN.
        double ra  = Math.atan2(abc_q[1], abc_q[0]);
        double dec = Math.asin(abc_q[2]/r);
        
        double[] ans = new double[2];
        ans[0] = ra;	//rad 赤経
        ans[1] = dec;   //rad 赤緯
        
        return ans;  //rad
        
	}

	/**
	 * 現在時刻からケプラー要素から惑星の位置を求めるメソッド
	 * @param planetInfo
	 * @return　double[0] RA(rad)、double[1] DEC(rad)
	 */
	
	public static double[] getPlanetPos(KeplerianElementsBase planetInfo) {
		// Fields are read in UTC, unlike the hour-angle helpers, which use the default zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		return getPlanetPos(planetInfo, year, month, day, h, m, s);
	}
	
	
}
