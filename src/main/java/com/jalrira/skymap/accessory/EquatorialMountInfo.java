/*
 * Tracks where an equatorial mount points by anchoring it to a known sky object and then turning
 * motor step counts into right ascension and declination. initialize checks that the accessory is
 * open and calibrated, lets the user pick an object, and hands it to an AsyncTask that initializes
 * the controller off the UI thread. On success, afterInit decides whether the object was east or
 * west of the meridian, asking the user when it is close, and reports through the OnInitialized
 * callback. getCurrentRaDec then adds the sidereal drift since the anchor time and the step
 * offsets to that anchor.
 */
package com.jalrira.skymap.accessory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalrira.skymap.CalcStarPos;
import com.jalrira.skymap.SkyMapItemChooser;
import com.jalrira.skymap.StarObjInfo;
import com.jalrira.stardroid.R;

/**
 * 赤道儀座標のCoordinatePosを算出する
 */
public class EquatorialMountInfo extends MountInfo{
    
    @SuppressWarnings("unused")
	private static final String LOG_TAG = EquatorialMountInfo.class.getSimpleName();

    /**
     * Anchor state: mInitPos and mInitTime are written when an object is chosen, and
     * mIsInitialized is set only once the controller has started and the sky side is known.
     */
    protected boolean mIsInitialized = false;
    protected double mLatitude;
    protected double mLongitude;
    protected CoordinatePos mInitPos;
    protected long mInitTime;

    /**
     * Indices into items, and the values mClickedSky takes in the east/west choice dialog.
     */
    private final static int EAST_SKY = 0;
    private final static int WEST_SKY = 1;
    
    /**
     * Sets the sign of declination steps in getCurrentRaDec; afterInit assigns it.
     */
    private boolean mIsInitAtEastSky = true;
    
    @Override
    public boolean isInitialized() {
    	return mIsInitialized;
    }
    
    public EquatorialMountInfo(Activity parentActivity) {
		super(parentActivity);

		// items can be filled here because field initializers run after super() but before this
		// body.
		items[0] = mParentActivity.getString(R.string.init_direction_east_sky);
		items[1] = mParentActivity.getString(R.string.init_direction_west_sky);
	}
    protected SkyViewAccessoryCtrl mAccessory = null;
    protected OnInitialized mOnInitialized = null;
    
    @Override
    public void initialize(SkyViewAccessoryCtrl acc, final double latitude, final double longitude,
    		OnInitialized initCallback) {
    	mAccessory = acc;
    	mOnInitialized = initCallback;
    	mLatitude = latitude;
    	mLongitude = longitude;
 
    	//まず、アクセサリ接続をチェック
    	if(!acc.isAccessoryOpen()){
        	// Each early exit reports zeroed coordinates with a result code; cancelling the
        	// chooser below reports nothing at all.
        	if(mOnInitialized != null) mOnInitialized.onInitialized(0, 0, 0, CALIB_RESULT_ACCESSORY_NOT_OPEN);
    		return;
    	}
    	
    	//キャリブレーション済みかどうかをチェック
    	if(!isCalibrated()){
        	if(mOnInitialized != null) mOnInitialized.onInitialized(0, 0, 0, MOUNT_INIT_RESULT_NOT_CALIBRATED);
    		return;
    	}
    	
    	//初期化用天体を選択させる
    	SkyMapItemChooser skyMapChooser = new SkyMapItemChooser(mParentActivity);
    	SkyMapItemChooser.SkyMapItems []items = {SkyMapItemChooser.SkyMapItems.MAGNITUDE_1ST, SkyMapItemChooser.SkyMapItems.MESSIER, SkyMapItemChooser.SkyMapItems.NGC, SkyMapItemChooser.SkyMapItems.PLANET}; 
    	skyMapChooser.selectSkyMapItem(items,
    			R.string.title_tele_init,
    			(float)latitude,
    			(float)longitude,
    			new SkyMapItemChooser.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(StarObjInfo obj) {
				    	// The task constructor records the chosen object and the current time as
				    	// the anchor before the controller is reset.
				    	MountInitTask initTask = new MountInitTask(mParentActivity, obj);
				        initTask.execute(new SkyViewAccessoryCtrl[] {mAccessory});
					}

					@Override
					public void onCancelled() {
					}
				}
		);
    }
    
    /**
     * Requires a finished initialization and positive calibrated step totals, since both totals
     * are divisors. raStep and decStep are offsets from the anchor, and getRaStep and getDecStep
     * count the steps in a full turn.
     */
    @Override
	public CoordinatePos getCurrentRaDec(int raStep, int decStep) {
        
        //恒星日(ミリ秒)
        final double SIDEREAL_DAY_IN_MSEC = 86164091.0;
        
        double passed = System.currentTimeMillis() - mInitTime;
        
        double ra = mInitPos.mRa;
        // Right ascension advances 24 hours per sidereal day, so about 3,590,170 ms after the
        // anchor this adds 1.0 hour.
        ra += (24.0 * passed) / SIDEREAL_DAY_IN_MSEC;
        
        int raDelta = raStep;
        int decDelta = decStep;
        
        if(getRaReverse()){
            raDelta *= -1.0;
        }
        // A full turn of getRaStep steps equals 24 hours; with a total of 10000, an offset of 2500
        // subtracts 6 hours.
        ra -= (24.0 * ((double)raDelta / getRaStep()));
        
        
        double dec = mInitPos.mDec;
        if(getDecReverse()){
        	decDelta *= -1.0;
        }
        // The direction that declination steps move depends on which side of the meridian the
        // mount was initialized on.
        if(mIsInitAtEastSky){
            dec += (360.0 * ((double)decDelta / getDecStep()));
        }else{
            dec -= (360.0 * ((double)decDelta / getDecStep()));
        }
        
        {
        	// Folds declination back over a pole and moves right ascension by 12 hours each time.
        	// For example, 100 becomes 80 with +12 h, and 300 goes to -120 and then to -60, with
        	// the two 12-hour moves cancelling.
        	boolean isloop = true;
        	while(isloop){
        		if(dec > 90.0){
        			dec = 180.0 - dec;
        			ra += 12.0;
        		}else if(dec < -90.0){
        			dec = -180.0 - dec;
        			ra -= 12.0;
        		}else{
        			isloop = false;
        		}
        	}
        }
        //赤経を範囲内にする
        while(ra >= 24.0){
            // Wraps right ascension into [0, 24) after the step and pole corrections; 25.5 becomes
            // 1.5 and -3 becomes 21.
            ra -= 24.0;
        }
        while(ra < 0.0){
            ra += 24.0;
        }
        
        return new CoordinatePos(ra, dec); 
    }
    
    @Override
	protected String axisNameHorizontal() {
    	return mParentActivity.getString(R.string.calib_title_ra);
	}
	
    @Override
	protected String axisNameVetrical() {
    	return mParentActivity.getString(R.string.calib_title_dec);
	}
	

    /**
     * Resets the accessory controller on a background thread, then continues on the UI thread with
     * either afterInit or a detached-accessory result.
     */
    private class MountInitTask extends AsyncTask<SkyViewAccessoryCtrl, Void, Boolean>{
    	protected Context mContext;
    	public MountInitTask(Context context, StarObjInfo obj){
    		mInitPos = new CoordinatePos(obj.getRa(),obj.getDec());
    		mInitTime = System.currentTimeMillis();
    		mContext = context;
    	}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!result){
				mIsInitialized = false;
            	if(mOnInitialized != null) mOnInitialized.onInitialized(0, 0, 0, MOUNT_INIT_RESULT_ACCESSORY_DETOUCHED);
			}else{
				afterInit();
			}			
		}

		/**
		 * An ADKDetouchException becomes a false result instead of propagating.
		 */
		@Override
		protected Boolean doInBackground(SkyViewAccessoryCtrl... params) {
			Boolean result = false;
			try {
				params[0].initController();
				result = true;
			} catch (SkyViewAccessoryCtrl.ADKDetouchException e1) {
				e1.printStackTrace();
			}
			return result;
		}
    }

    
    protected void afterInit(){

		//まず、今の天体度の方位を算出する
    	final double pos = CalcStarPos.raToHourAngle(mParentActivity, mLongitude, mInitPos.mRa);
    	// Values beyond 1.0 either way decide the side at once, with positive meaning east; for
    	// example, -2.5 gives west sky.
    	if(Math.abs(pos) > 1.0){
    		mIsInitAtEastSky = (pos > 0);
    		mIsInitialized = true;
        	if(mOnInitialized != null) mOnInitialized.onInitialized(mInitPos.mRa,
        																			mInitPos.mDec,
        																			mInitTime,
        																			0);
    	}else{
    		//子午線付近では東西どちらの空で初期化したかをユーザーに選ばせる
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(mParentActivity.getString(R.string.init_direction_dlg_title));
            dlgBuilder.setSingleChoiceItems(items, EAST_SKY, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Only records the selection; the choice takes effect when OK is pressed.
					mClickedSky = item; 
				}
			});
            dlgBuilder.setCancelable(false);
            
            dlgBuilder.setPositiveButton(mParentActivity.getString(android.R.string.ok), 
            							new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Initialization can complete only through OK, because the dialog cannot be
					// cancelled.
					mIsInitAtEastSky = (mClickedSky == EAST_SKY);
					mIsInitialized = true;
		        	if(mOnInitialized != null) mOnInitialized.onInitialized(mInitPos.mRa,
		        																			mInitPos.mDec,
		        																			mInitTime,
		        																			0);
					dialog.dismiss();
				}
			});
            dlgBuilder.setCancelable(false);
            dlgBuilder.show();
    	}
    }
    /**
     * Holds the last tapped choice between the single-choice click and OK.
     */
    private int mClickedSky = EAST_SKY;
    private final CharSequence []items = {"",""};
}
