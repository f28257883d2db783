/*
 * Fills list rows from StarObjInfo items: each row shows the name, and a downloaded object also
 * gets its current azimuth and altitude from CalcStarPos and its RA and Dec in sexagesimal form.
 * Position text appears only after setLocation has replaced the Double.MAX_VALUE sentinels; until
 * then those fields are left empty.
 */
package com.jalrira.skymap;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrira.stardroid.R;

import java.util.List;

public class StarObjInfoAdapater extends ArrayAdapter<StarObjInfo>{

	private final static String LOG_TAG = "StarObjInfoAdapater";
	private LayoutInflater mLayoutInflater;
	private Context mContext = null;
	private double mLocationLatDeg = Double.MAX_VALUE;
	private double mLocationLongDeg = Double.MAX_VALUE;
	public StarObjInfoAdapater(Context context, int textViewResourceId,
			List<StarObjInfo> objects) {
		super(context, textViewResourceId, objects);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mContext = context;

	}
	public void setLocation(double latDeg, double longDeg) {
		mLocationLatDeg = latDeg;
		mLocationLongDeg = longDeg;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StarObjInfo item = getItem(position);
		if(null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.search_obj_list, null);
		}
		// Reset on every call because a recycled row may still carry the grey below-horizon
		// colour.
		convertView.setBackgroundColor(Color.BLACK);
		TextView objName = (TextView)convertView.findViewById(R.id.object_name);
		objName.setText(item.getName());
		TextView objLocation = (TextView)convertView.findViewById(R.id.object_location);
		TextView objCurrentLocation = (TextView)convertView.findViewById(R.id.object_current_location);
		ImageView fromWeb = (ImageView)convertView.findViewById(R.id.image_from_web);
		if(true == item.isDownloaded()) {
			double ra_org = item.getRa();
			double dec_org = item.getDec();
			if((Double.MAX_VALUE != mLocationLatDeg) && (Double.MAX_VALUE != mLocationLongDeg)) {
				// Per the formats below, ha[0] is altitude and ha[1] is azimuth.
				double[] ha = CalcStarPos.getStarAltiAzim(mContext, mLocationLatDeg, mLocationLongDeg,
						ra_org, dec_org);
				String sAzimuth = String.format(mContext.getString(R.string.coordinate_text_format_azimuth), ha[1]);
				String sAltitude = String.format(mContext.getString(R.string.coordinate_text_format_altitude), ha[0]);
				objCurrentLocation.setText(sAzimuth + " / " + sAltitude);
				// A negative altitude greys the row to mark the object as below the horizon.
				if(0 > ha[0]) {
					//below the horizon
					convertView.setBackgroundColor(0xff404040);
				}
			
				String s_ra = getRaText(ra_org);
				String s_dec = getDecText(dec_org);
				objLocation.setText(s_ra + "\n" + s_dec);
				// A downloaded item with no location set leaves this icon as the inflated or
				// recycled view had it.
				fromWeb.setImageResource(android.R.drawable.ic_menu_save);
			} else {
				Log.w(LOG_TAG, "StarObjInfoAdapter Location is not set yet");
				objLocation.setText("");
				objCurrentLocation.setText("");
			}
		} else {
			objLocation.setText("");
			objCurrentLocation.setText("");
			fromWeb.setImageResource(R.drawable.ic_menu_3d_globe);
		}
		
		
		return convertView;
	}
	/**
	 * Splits hours into h, m and rounded s; e.g. 5.5883 gives h=5, m=35 (0.5883*60=35.298) and
	 * s=18 (3600*(0.5883-35/60)=17.88, plus 0.5, truncated).
	 */
	private String getRaText(double ra_org) {
		int ra_h = (int)ra_org;
		int ra_m = (int)((ra_org - ra_h) * 60.0);
		int ra_s = (int)(3600 * (ra_org - ra_h - ra_m / 60.0) + 0.5);
		// E.g. 59.6 s rounds to 60, which becomes 0 s and one more minute; a minute total of 60
		// carries into the hours in the same way.
		if(ra_s >= 60) { ra_s -= 60; ra_m++; }	//四捨五入で60秒になったら繰り上げる
		if(ra_m >= 60) { ra_m -= 60; ra_h++; }
		String s_ra = String.format(mContext.getString(R.string.coordinate_text_format_ra), ra_h, ra_m, ra_s);

		return s_ra;
	}
	private String getDecText(double dec_org) {
		
		// Works on the absolute value so truncation is symmetric; e.g. -12.2575 gives 12 degrees,
		// 15 minutes and 27 seconds, with "-" placed before the 12.
		double dec = Math.abs(dec_org);
		int dec_dig = (int)dec;
		int dec_m = (int)((dec - dec_dig) * 60.0);
		int dec_s = (int)(3600 * (dec - dec_dig - dec_m / 60.0) + 0.5);
		if(dec_s >= 60) { dec_s -= 60; dec_m++; }	//四捨五入で60秒になったら繰り上げる
		if(dec_m >= 60) { dec_m -= 60; dec_dig++; }
		//-1°<Dec<0°でも符号が残るように、符号は文字で付ける
		String s_dec = String.format(mContext.getString(R.string.coordinate_text_format_dec), ((dec_org < 0.0) ? "-" : "") + dec_dig, dec_m, dec_s);
		
		return s_dec;
	}
}
