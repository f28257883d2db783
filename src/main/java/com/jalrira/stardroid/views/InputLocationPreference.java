/*
 * Shows the stored observer position and offers four ways to change it: a fix from the GPS
 * provider, a fix from the network provider, a place name run through Geocoder, or latitude and
 * longitude typed by hand. Each route that succeeds ends by writing strings under the latitude and
 * longitude keys in the default SharedPreferences. The key names and their defaults come from
 * string resources in the constructor. The preference registers itself as a change listener, so a
 * write to either key re-formats the text view found in onBindView. EditDialog and GetLocation are
 * short-lived helpers made for each button press, and they report back through the shared
 * mPreferences and mContext.
 */
package com.jalrira.stardroid.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrira.stardroid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InputLocationPreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener{
    private static final String LOG_TAG = InputLocationPreference.class.getSimpleName();
    private Context mContext;

    private SharedPreferences mPreferences;
    /**
     * Preference key names read from resources; the DEFAULT_ fields are the fallbacks used while a
     * key has no value yet.
     */
    private String LOCATION;
    private String LATITUDE;
    private String LONGITUDE;
    private String DEFAULT_LOCATION;
    private String DEFAULT_LATITUDE;
    private String DEFAULT_LONGITUDE;

    /**
     * Null until onBindView runs; showLocationAddress skips the text update while it is null.
     */
    private TextView mLocationView = null;
    
    private Geocoder mGeocoder;

    /**
     * Handles the place-name, latitude and longitude buttons. Each case picks a dialog title, the
     * current stored text as the starting value, and the code that checks and saves the entered
     * text. Any other view id returns without opening a dialog.
     */
    private View.OnClickListener mClickInput = new View.OnClickListener(){
        public void onClick(View v) {
            String title;
            String initVal;
            OnEditValueFixed listener;
            switch(v.getId()){
            case R.id.button_location_from_name:
                title = mContext.getString(R.string.location_placename);
                initVal = mPreferences.getString(LOCATION, DEFAULT_LOCATION);
                listener = (new OnEditValueFixed(){
                    public void onEditValueFixed(String value) {
                        // The place name is saved only when geocoding found it, so a failed lookup
                        // keeps the previous name and coordinates.
                        if(setLatLongFromPlace(value)){
                            mPreferences.edit().putString(LOCATION, value).commit();
                        }
                    }
                });
                break;
            case R.id.button_location_latitude:
                title = mContext.getString(R.string.location_lat_pref);
                initVal = mPreferences.getString(LATITUDE, DEFAULT_LATITUDE);
                listener = (new OnEditValueFixed(){
                    public void onEditValueFixed(String value) {
                        try{
                            float fVal = Float.parseFloat(value);
                            // Clamps to the latitude range, so "95.5" is stored as "90.0". Text
                            // that is not a number throws, is caught and only shows a toast,
                            // leaving the stored value as it was.
                            if(fVal > 90)fVal = 90;
                            if(fVal < -90)fVal = -90;
                            mPreferences.edit().putString(LATITUDE, String.valueOf(fVal)).commit();
                        }catch(Exception e){
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.location_invalid_lat_long_value,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.button_location_longitude:
                title = mContext.getString(R.string.location_long_pref);
                initVal = mPreferences.getString(LONGITUDE, DEFAULT_LONGITUDE);
                listener = (new OnEditValueFixed(){
                    public void onEditValueFixed(String value) {
                        try{
                            float fVal = Float.parseFloat(value);
                            fVal %= 360f;    //大きな値でも以下のループが終わるように
                            while(fVal < 0f)fVal += 360f;
                            while(fVal >= 360f)fVal -= 360f;
                            // Java's remainder keeps the sign of the dividend, so by this point
                            // the value lies in [0, 360). For example, -370 becomes -10 after %=
                            // and then 350.0 after one pass of the first loop, while 725 becomes
                            // 5.0.
                            mPreferences.edit().putString(LONGITUDE, String.valueOf(fVal)).commit();
                        }catch(Exception e){
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.location_invalid_lat_long_value,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            default:
                return;
            }
            // The dialog is built after the switch so every case shares one path; the chosen
            // listener runs only if the user presses OK.
            EditDialog dlg = (new EditDialog(title, initVal, listener));
            dlg.showDialog();
        }
    };
    /**
     * Both sensor buttons share this listener. The GPS button selects the GPS provider, and any
     * other id selects the network provider. A false return means updates could not be requested,
     * so no progress dialog was shown.
     */
    private View.OnClickListener mClickSensor = new View.OnClickListener(){
        public void onClick(View v) {
            GetLocation loc 
                = new GetLocation(v.getId() == R.id.button_location_from_gps);
            if(!loc.startGetLocation()){
                Toast.makeText(mContext, R.string.location_no_detecting, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    public InputLocationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        Resources res = mContext.getResources();
        LOCATION = res.getString(R.string.pref_key_location);
        LATITUDE = res.getString(R.string.pref_key_latitude);
        LONGITUDE = res.getString(R.string.pref_key_longitude);
        DEFAULT_LOCATION = res.getString(R.string.location_default_pos);
        DEFAULT_LATITUDE = res.getString(R.string.location_default_latitude);
        DEFAULT_LONGITUDE = res.getString(R.string.location_default_longitude);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Registering in the constructor means that a write from any code to either coordinate key
        // refreshes the text.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        mGeocoder = new Geocoder(context);
    }

    public InputLocationPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLocationPreference(Context context) {
        this(context, null);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
            String key) {
        // Only the coordinate keys trigger a refresh; a change to the place-name key alone does
        // not.
        if(key.equals(LATITUDE)
                ||key.equals(LONGITUDE)){
            showLocationAddress();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The bound layout must contain every id looked up here, because each result is used
        // directly.
        mLocationView = (TextView)view.findViewById(R.id.textView_location);
        
        Button b = (Button)view.findViewById(R.id.button_location_from_gps);
        b.setOnClickListener(mClickSensor);
        b = (Button)view.findViewById(R.id.button_location_from_network);
        b.setOnClickListener(mClickSensor);
        b = (Button)view.findViewById(R.id.button_location_from_name);
        b.setOnClickListener(mClickInput);
        b = (Button)view.findViewById(R.id.button_location_latitude);
        b.setOnClickListener(mClickInput);
        b = (Button)view.findViewById(R.id.button_location_longitude);
        b.setOnClickListener(mClickInput);
        // Fills the text at once so the row shows the stored position before any change event.
        showLocationAddress();
    }
    /**
     * Parses both stored strings and formats them with the location_long_lat resource, latitude
     * first. Parse failures are caught and logged, leaving the previous text. notifyChanged asks
     * the preference list to rebind the row.
     */
    private void showLocationAddress(){
        String latitude_s = mPreferences.getString(LATITUDE, DEFAULT_LATITUDE);
        String longitude_s = mPreferences.getString(LONGITUDE, DEFAULT_LONGITUDE);
        Float.parseFloat(DEFAULT_LATITUDE);
        Float.parseFloat(DEFAULT_LONGITUDE);
        try{
            float latitude = Float.parseFloat(latitude_s);
            float longitude = Float.parseFloat(longitude_s);
            if(mLocationView != null){
                String msgFmt 
                    = String.format(mContext.getString(R.string.location_long_lat), latitude, longitude);
                mLocationView.setText(msgFmt);
                notifyChanged();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for at most one match for the name and saves its coordinates. It returns false after
     * telling the user, by a toast when Geocoder throws IOException or by a dialog when nothing is
     * found. It returns true only after both coordinates are saved.
     */
    protected boolean setLatLongFromPlace(String place){
        List<Address> addresses = new ArrayList<Address>();
        try {
            addresses = mGeocoder.getFromLocationName(place, 1);
        } catch (IOException e) {
            Toast.makeText(mContext, 
                    mContext.getString(R.string.location_unable_to_geocode), 
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (addresses == null || addresses.size() == 0) {
            showNotFoundDialog(place);
            return false;
        }

        Address first = addresses.get(0);
        setLatLong(first.getLatitude(), first.getLongitude());
        return true;
    }
    
    /**
     * Each key is committed separately, so the change listener fires and refreshes the text once
     * per key. These values are double strings, unlike the float strings saved from typed input.
     */
    private void setLatLong(double latitude, double longitude) {
        mPreferences.edit()
            .putString(LATITUDE, String.valueOf(latitude)).commit();
        mPreferences.edit()
            .putString(LONGITUDE, String.valueOf(longitude)).commit();
        String message = String.format(mContext.getString(R.string.location_place_found), latitude, longitude);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }    

    /**
     * A notice naming the place that was not found; OK just closes it.
     */
    private void showNotFoundDialog(String place) {
        String message = String.format(mContext.getString(R.string.location_not_found), place);
        AlertDialog.Builder dialog = (new AlertDialog.Builder(mContext))
                .setTitle(R.string.location_not_found_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, 
                        new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();                                                            
                }
            });
        dialog.show();
    }
    /**
     * Handles one location request per button press. The progress dialog's dismiss listener is the
     * single place that stops updates and saves a fix. A first fix, a disabled provider and a user
     * cancel all end in a dismiss.
     */
    private class GetLocation{

        private ProgressDialog mProgDlg = null;
        private LocationManager mGPSManager = null;
        private Location mLocation = null;
        private String mProvider;
        GetLocation(boolean useGPS){
            mProvider 
                = (useGPS)?LocationManager.GPS_PROVIDER:LocationManager.NETWORK_PROVIDER;
        }
        public boolean startGetLocation(){
            try {
                mGPSManager 
                = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                // Zero minimum time and distance ask for the first fix as soon as the provider has
                // one. Any exception here undoes the request and reports false before a dialog is
                // shown.
                mGPSManager.requestLocationUpdates(mProvider, 0, 0, mGPSListener);
            }catch (Exception e) {
                e.printStackTrace();
                stopGPS();
                return false;
            }
            
            mProgDlg = new ProgressDialog(mContext);
            mProgDlg.setTitle(R.string.location_detecting);
            mProgDlg.setMessage(mContext.getString(R.string.wait_a_minute));
            mProgDlg.setIndeterminate(false);
            mProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cancels the wait, and a cancel also dismisses the dialog, so the dismiss
            // listener below still stops updates.
            mProgDlg.setCancelable(true);
            mProgDlg.setCanceledOnTouchOutside(false);
            mProgDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(mContext, R.string.location_detecting_cancelled, Toast.LENGTH_SHORT).show();                            
                }
            });
            mProgDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    Log.d(LOG_TAG, "GPS dlg dismiss");
                    stopGPS();
                    // mLocation is still null after a cancel or a disabled provider, so only a
                    // real fix is stored.
                    if(mLocation != null){
                        setLatLong(mLocation.getLatitude(), mLocation.getLongitude());                            
                    }
                }
            });
            mProgDlg.show();
            return true;
            
        }
        private void stopGPS(){
            if(mGPSManager != null){
                mGPSManager.removeUpdates(mGPSListener);
                // Nulling the manager makes a second stopGPS call do nothing.
                mGPSManager = null;
            }                    
        }
        private LocationListener mGPSListener = new LocationListener(){
            // The first fix dismisses the dialog, and the dismiss listener then removes this
            // listener and stores the location.
            public void onLocationChanged(Location location) {
                mLocation = location;
                if((mProgDlg != null) && mProgDlg.isShowing())
                    mProgDlg.dismiss();
            }
            
            public void onProviderDisabled(String provider) {
                // A disabled provider ends the wait without a location, then the system location
                // settings are opened so the user can turn the provider on.
                if((mProgDlg != null) && mProgDlg.isShowing())mProgDlg.dismiss();
                //位置情報の設定画面を開いてユーザーに有効化させる
                Toast.makeText(mContext, R.string.location_access_to_enable, Toast.LENGTH_SHORT).show();                            
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(callGPSSettingIntent);                    
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }
    
    /**
     * A single-line text prompt that starts with the stored value. OK hands the raw text to the
     * listener, and Cancel discards it.
     */
    private class EditDialog{
        private String mTitle;
        private String mInitVal;
        private OnEditValueFixed mListener;
        private AlertDialog mDialog;
        EditDialog(String title, String initVal, OnEditValueFixed listener){
            mTitle = title;
            mInitVal = initVal;
            mListener = listener;
        }
        public void showDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final EditText view = new EditText(mContext);
            view.setText(mInitVal);
            builder.setTitle(mTitle);
            
            builder.setView(view);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onEditValueFixed(view.getText().toString());
                }
            });
            mDialog = builder.create();
            mDialog.show();
        }
        
    }
    /**
     * Receives the entered text unchecked; each implementation parses, checks and saves it.
     */
    private interface OnEditValueFixed{
        public void onEditValueFixed(String value);
    }
}
