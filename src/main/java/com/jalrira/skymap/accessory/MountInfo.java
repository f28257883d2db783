/*
 * Shared base for mount models. It stores motor calibration (a step count and a reverse flag for
 * each axis) in the default SharedPreferences, runs the calibration dialog, and shares the
 * calibration over NFC. calibrate builds a CalibrationView inside an AlertDialog; saving reads the
 * pulse counts from the view through CalibDataSet, validates and scales them, writes them to
 * preferences, and then reports through OnCalibrated. While the dialog is shown on API 14 and
 * later, NFC callbacks push the current values as a MIME record, and they are removed on dismiss.
 * Subclasses supply initialization, position conversion and the axis labels.
 */
package com.jalrira.skymap.accessory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrira.stardroid.R;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 赤道儀座標もしくは経緯度座標を算出するための抽象クラス
 *
 */
public abstract class MountInfo {
    
    private static final String LOG_TAG = MountInfo.class.getSimpleName();

    /**
     * 座標情報を格納するクラス
     *
     */
	public class CoordinatePos{
        /**
         * EquatorialMountInfo fills this with right ascension in hours, kept within [0, 24), and
         * declination in degrees.
         */
        public double mRa = 0;
        public double mDec = 0;
        CoordinatePos(double ra, double dec){
            mRa = ra;
            mDec = dec;
        }
    }
	
	/**
	 * EquatorialMountInfo reports the outcome through initCallback with a result code, which is 0
	 * on success.
	 */
	public abstract void initialize(SkyViewAccessoryCtrl acc, final double latitude, final double longitude,
			OnInitialized initCallback);
	

	public abstract boolean isInitialized();
	/**
	 * raStep and decStep are motor step counts to be converted into a sky position.
	 */
	public abstract CoordinatePos getCurrentRaDec(int raStep, int decStep);

	/**
	 * Calibration results passed to OnCalibrated: 0 is success and negative values are failures.
	 */
	public static final int CALIB_RESULT_OK = 0;
	public static final int CALIB_RESULT_CANCELLED = -1;
	public static final int CALIB_RESULT_INVALID_PULSE = -2;
	public static final int CALIB_RESULT_ACCESSORY_NOT_OPEN = -3;
    
    /**
     * Initialization results passed to OnInitialized; their values overlap the calibration codes,
     * so the meaning depends on which callback receives them.
     */
    public static final int MOUNT_INIT_RESULT_OK = 0;
    public static final int MOUNT_INIT_RESULT_CANCELLED = -1;
    public static final int MOUNT_INIT_RESULT_NOT_CALIBRATED = -2;
    public static final int MOUNT_INIT_RESULT_ACCESSORY_NOT_OPEN = -3;
    public static final int MOUNT_INIT_RESULT_ACCESSORY_DETOUCHED = -4;

	protected Activity mParentActivity = null;
    /**
     * Created on the thread that constructs this object, so construction must happen on a looper
     * thread; the NFC completion callback posts its Toast through this handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Non-null only while a calibration dialog exists; the dismiss listener clears it.
     */
    private CalibrationView mCalibView = null;
    
    /**
     * A value of 0 means not calibrated, which is what isCalibrated checks for.
     */
    private static final int DEFAULT_RA_STEP = 0;
    private static final int DEFAULT_DEC_STEP = 0;
    
    /**
     * Both axes need a stored step count above zero; a missing value reads as 0, so a fresh
     * install is uncalibrated.
     */
    public boolean isCalibrated(){
    	int raStep = getRaStep();
    	int decStep = getDecStep();
        if(raStep > 0 && decStep > 0){
        	return true;
        }else{
        	return false;
        }
    }
        /**
     * ダイアログを出してキャリブレーションを行う。
     * @param acc		アクセサリコントローラインスタンス
     * @param calibCallback	完了時のコールバック
     */
    public void calibrate(final SkyViewAccessoryCtrl acc, final OnCalibrated calibCallback){
		showCalibDlg(acc, calibCallback);
    }

    private NfcAdapter mNFCAdapter;
    /**
     * Seeds the view with the stored counts and reverse flags, so reopening the dialog shows the
     * last saved calibration.
     */
    private void showCalibDlg(final SkyViewAccessoryCtrl acc, final OnCalibrated calibCallback){
    	
    	mCalibView = new CalibrationView(mParentActivity);
        mCalibView.setSkyViewAccessory(acc);
        
        int plsRa = getRaStep();
        int plsDec = getDecStep();
        mCalibView.setCurrentPulse(plsRa, plsDec);
        TextView tvRa = (TextView)mCalibView.findViewById(R.id.calib_title_ra);
        tvRa.setText(axisNameHorizontal());
        TextView tvDec = (TextView)mCalibView.findViewById(R.id.calib_title_dec);
        tvDec.setText(axisNameVetrical());

    	CheckBox reverseRa = (CheckBox)mCalibView.findViewById(R.id.check_reverse_ra);
    	reverseRa.setChecked(getRaReverse());
        CheckBox reverseDec = (CheckBox)mCalibView.findViewById(R.id.check_reverse_dec);
        reverseDec.setChecked(getDecReverse());

        
        //AlertDialog表示
        AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
        // The dialog still opens without an accessory; only its title changes.
        if(acc.isAccessoryOpen()){
        	builder.setTitle(mParentActivity.getString(R.string.calib_title));
        }else{
        	builder.setTitle(mParentActivity.getString(R.string.accessory_not_connected));
        	                
        }
        builder.setCancelable(true);
        // Every exit path stops the view's coordinate task before reporting.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
                mCalibView.stopGetCoordTask();
				if(calibCallback != null){
					calibCallback.onCalibrated(CALIB_RESULT_CANCELLED);
				}
			}
		});
        builder.setPositiveButton(mParentActivity.getString(R.string.calib_button_save_and_finish),
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	CalibDataSet dataset = new CalibDataSet();
                mCalibView.stopGetCoordTask();
                // If the counts are too low, CalibDataSet reports CALIB_RESULT_INVALID_PULSE
                // itself and nothing is saved. The dialog still closes, as AlertDialog buttons do,
                // so the user has to calibrate again.
                if(dataset.getValueFromDialogView(mCalibView, calibCallback)){
                		saveCalibData(dataset);
						if(calibCallback != null){
							calibCallback.onCalibrated(CALIB_RESULT_OK);
						}
				}
            }
        });
        builder.setNegativeButton(mParentActivity.getString(R.string.calib_button_quit),
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mCalibView.stopGetCoordTask();
				if(calibCallback != null){
					calibCallback.onCalibrated(CALIB_RESULT_CANCELLED);
				}
            }
        });
        builder.setView(mCalibView);
        final AlertDialog dlg = builder.create();

        // NFC push callbacks are registered only on API 14 and later, and only when the device has
        // an adapter; the dismiss listener unregisters them under the same test.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	mNFCAdapter = NfcAdapter.getDefaultAdapter(mParentActivity);
        	if(mNFCAdapter != null){
		        mNFCAdapter.setNdefPushMessageCallback(mNdefMessageCallback, mParentActivity);
		        mNFCAdapter.setOnNdefPushCompleteCallback(mOnNdefPushCompleteCallback, mParentActivity);
        	}
        }
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mNFCAdapter != null){
					mNFCAdapter.setNdefPushMessageCallback(null, mParentActivity);
					mNFCAdapter.setOnNdefPushCompleteCallback(null, mParentActivity);
				}
				// Lets the NFC message callback fall back to the stored preferences.
				mCalibView = null;
			}
		});
        dlg.show();
    }
    
    protected abstract String axisNameHorizontal();
    protected abstract String axisNameVetrical();
    
    /**
     * キャリブレーション完了時の返り値
     *
     */
    public interface OnCalibrated{
        public void onCalibrated(int result);
    }
    public interface OnInitialized{
        public void onInitialized(double ra, double dec, long time, int result);
    }
    
	/**
	 * The default shared preferences hold every calibration value, under keys taken from string
	 * resources.
	 */
	private SharedPreferences pref;
    public MountInfo(Activity activity){
    	mParentActivity = activity;
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
    }
    
    protected int getRaStep(){
    	return pref.getInt(mParentActivity.getString(R.string.pref_ra_step), DEFAULT_RA_STEP);
    }

    private void setRaStep(int ra){
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(mParentActivity.getString(R.string.pref_ra_step), ra);
        // commit writes synchronously; saveCalibData calls one setter per value, so saving makes
        // four separate writes.
        ed.commit();
    }

    protected boolean getRaReverse(){
    	return pref.getBoolean(mParentActivity.getString(R.string.pref_reverse_ra), false);
    }

    private void setRaReverse(boolean isReverse){
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(mParentActivity.getString(R.string.pref_reverse_ra), isReverse);
        ed.commit();
    }

    protected int getDecStep(){
    	return pref.getInt(mParentActivity.getString(R.string.pref_dec_step), DEFAULT_DEC_STEP);
    }

    private void setDecStep(int dec){
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(mParentActivity.getString(R.string.pref_dec_step), dec);
        ed.commit();
    }
    
    protected boolean getDecReverse(){
    	return pref.getBoolean(mParentActivity.getString(R.string.pref_reverse_dec), false);
    }

    private void setDecReverse(boolean isReverse){
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(mParentActivity.getString(R.string.pref_reverse_dec), isReverse);
        ed.commit();
    }

    private void saveCalibData(CalibDataSet dataset){
    	saveCalibData(dataset.ra, dataset.dec, dataset.isRevRa, dataset.isRevDec);
    }

    public void saveCalibData(int ra, int dec, boolean isRevRa, boolean isRevDec){
        setRaStep(ra);
        setDecStep(dec);
        setRaReverse(isRevRa);
        setDecReverse(isRevDec);
    }

    /**
     * Holds one reading of the calibration view: absolute pulse counts, doubled when a half box is
     * checked, plus the two reverse flags.
     */
    private class CalibDataSet{
    	int ra = 0;
    	int dec = 0;
    	boolean isRevRa = false;
    	boolean isRevDec = false;
    	boolean getValueFromDialogView(View v, OnCalibrated calibCallback){
    		
    		//まず各種パルス数を取得するべく、TextViewを捕まえる。
            TextView tvRa = (TextView)v.findViewById(R.id.calib_pulse_ra);
            TextView tvDec = (TextView)v.findViewById(R.id.calib_pulse_dec);

            //各種パルス数とTextViewの中身からキャリブレーションデータを取得
            ra = Integer.parseInt(tvRa.getText().toString());
            ra = Math.abs(ra);
            dec = Integer.parseInt(tvDec.getText().toString());
            dec = Math.abs(dec);
            
            //キャリブレーションデータが低い値のときは、もう一度キャリブレーションを行ってもらう。
            //コールバックが無いときはそのまま値を取得する
            if((ra < 100 || dec < 100) && calibCallback != null){
				calibCallback.onCalibrated(CALIB_RESULT_INVALID_PULSE);
            	return false;
            }

            //もしHalfにチェックがあればパルス値が1/2なので2倍する
            CheckBox cbRa = (CheckBox)v.findViewById(R.id.check_half_ra);
            // For example, 5000 shown with the half box checked is saved as 10000.
            if(cbRa.isChecked()) ra *= 2;
            CheckBox cbDec = (CheckBox)v.findViewById(R.id.check_half_dec); 
            if(cbDec.isChecked()) dec *= 2;
            
            CheckBox reverseRa = (CheckBox)v.findViewById(R.id.check_reverse_ra);
            isRevRa = reverseRa.isChecked();
            
            CheckBox reverseDec = (CheckBox)v.findViewById(R.id.check_reverse_dec);
            isRevDec = reverseDec.isChecked();
            
    		return true;
    	}
    }
    
    
    /**
     * Builds a MIME-type NDEF record after normalizing the type. A null type throws
     * NullPointerException, and an empty type or a slash at the start or end throws
     * IllegalArgumentException.
     */
    public static NdefRecord createMime(String mimeType, byte[] mimeData) {
        if (mimeType == null) {
            throw new NullPointerException("mimeType is null");
        }
        String normalizedMimeType = normalizeMimeType(mimeType);
        if (normalizedMimeType.length() == 0) {
            throw new IllegalArgumentException("mimeType is empty");
        }
        int slashIndex = normalizedMimeType.indexOf('/');
        if (slashIndex == 0) {
            throw new IllegalArgumentException("mimeType must have major type");
        }
        if (slashIndex == normalizedMimeType.length() - 1) {
            throw new IllegalArgumentException("mimeType must have minor type");
        }
        // missing '/' is allowed
        
        byte[] mimeBytes = normalizedMimeType.getBytes(Charset.forName("US-ASCII"));

        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, null, mimeData);
    }
    
    /**
     * Trims, lower-cases with Locale.ROOT and drops everything from ';' on, so " Text/Plain;
     * charset=x " becomes "text/plain"; null is returned unchanged.
     */
    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }
        
        type = type.trim().toLowerCase(Locale.ROOT);

        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }
    
    @SuppressLint("NewApi")
	private NfcAdapter.CreateNdefMessageCallback mNdefMessageCallback = new NfcAdapter.CreateNdefMessageCallback() {

        @Override
        public NdefMessage createNdefMessage(NfcEvent event) {
        	String sndMsg;
        	CalibrationView calibView = mCalibView;	//UIスレッドでnullにされても使えるように
        	if(calibView != null){
	        	CalibDataSet dataset = new CalibDataSet();
	        	dataset.getValueFromDialogView(calibView, null);//キャリブレーション画面から値を取得
	            //送信するNFCメッセージを作成
	        	sndMsg = String.format("%d/%d/%d/%d", dataset.ra, dataset.isRevRa ? 1 : 0, dataset.dec, dataset.isRevDec ? 1 : 0);
        	}else{
        		sndMsg = String.format("%d/%d/%d/%d", getRaStep(), getRaReverse() ? 1 : 0, getDecStep(), getDecReverse() ? 1 : 0);
        	}
            // sndMsg holds only digits and slashes, so the default charset encodes it the same way
            // ASCII would.
            NdefRecord[] records = {createMime("application/com.jalrira.skymap", sndMsg.getBytes())};
            return new NdefMessage(records);
        }
    };

    @SuppressLint("NewApi")
	private NfcAdapter.OnNdefPushCompleteCallback mOnNdefPushCompleteCallback = new NfcAdapter.OnNdefPushCompleteCallback() {
        @Override
        public void onNdefPushComplete(NfcEvent event) {
            // Posted to mHandler so the Toast is shown on the handler's thread rather than on the
            // NFC callback's thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mParentActivity, R.string.calibration_data_send_complete, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

}
