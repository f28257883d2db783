/*
 * Calibration panel with RA and Dec toggles. While one toggle is on, a background task polls the
 * accessory for that axis's count and shows it relative to the first reading. Input buttons let
 * the user type a pulse value into either label. Turning one axis on disables the other toggle and
 * both input buttons until it is turned off. setSkyViewAccessory must run before the toggles are
 * used, because the toggle listener reads mSkyViewAcc.
 */
package com.jalrira.skymap.accessory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalrira.stardroid.R;

public class CalibrationView extends LinearLayout {
	/**
	 * Polls one axis every 200 ms until stop() is called. It ends with false when the accessory
	 * throws its detach exception or the sleep is interrupted, which shows a toast.
	 */
	class GetCoordTask extends AsyncTask<Void, Integer, Boolean> {
		private static final String LOG_TAG = "GetCoordTask";
		private TextView mPulseText = null;
		private boolean mIsRa = false;
		private int mStartCount = 0;
		/**
		 * Starts at MIN_VALUE so the first progress update always writes the label.
		 */
		private int mOldValue = Integer.MIN_VALUE;
		/**
		 * Volatile because stop() writes it on the UI thread while doInBackground reads it on the
		 * worker thread.
		 */
		private volatile boolean mRunning = true;
		private Context mContext = null;
		private final static int CHECK_COORD_INTERVAL = 200;
		public GetCoordTask(Context context, boolean isRa){
			mContext = context;
			mIsRa = isRa;
			// Binds to the view's label, which the view's constructor has already inflated.
			mPulseText = (true == isRa) ? mPulseRa : mPulseDec;
		}
		private void stop() {
			mRunning = false;
		}
        /**
         * このメソッドはUIスレッドから実行される。メインスレッドでコールされるのでUIを触ってもよい。
         */
		@Override
		protected void onPostExecute(Boolean result) {
			if(false == result) 
				Toast.makeText(
						mContext, R.string.accessory_detouched, 
						Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
        /**
         * 作業スレッドたるdoInBackground()より呼び出される。
         * publishProgress(...)にUpdateが要求され、割りこみタイミングを受けて実行される。
         */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Shows the count minus the first reading and skips repeated counts; for example, a
			// first reading of 1500 and a count of 1620 show "120".
			if(mOldValue != values[0]) {
				mPulseText.setText(String.valueOf(values[0] - mStartCount));
				mOldValue = values[0];
			}
		}
        /**
         * UIスレッドより呼び出される。コールしたUIスレッドでこのコールバックも実行される。
         */
        @Override
        protected void onPreExecute() {
        	mRunning = true;
        	super.onPreExecute();
        }

		@Override
		protected Boolean doInBackground(Void... params) {
            boolean first = true;
            boolean result = true;
            
            while(mRunning) {
            	int count  = 0;
            	try {
            		count 
            			= (mIsRa) ? mSkyViewAcc.getRa() : mSkyViewAcc.getDec();
            	} catch (SkyViewAccessoryCtrl.ADKDetouchException e) {
					e.printStackTrace();
					result = false;
					break;
            	}
	            // The first reading becomes the zero point for everything displayed afterwards.
	            if(first) {
	                // 最初はとりあえずキャッシュ
	            	mStartCount = count;
	                first = false;
	            }
	            publishProgress( count );
	    		try {
	    			Thread.sleep(CHECK_COORD_INTERVAL);
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    			result = false;
	    			break;
	    		}
            }
			return result;
		}
    	
	}
	private ToggleButton mToggleRa = null;
	private ToggleButton mToggleDec = null;
	private Button mButtonInputRa = null;
	private Button mButtonInputDec = null;
	private TextView mPulseRa = null;
	private TextView mPulseDec = null;
	/**
	 * Both are 0 in the constructor, so the labels start at "0" until setCurrentPulse runs.
	 */
	private int mRa;
	private int mDec;
	private SkyViewAccessoryCtrl mSkyViewAcc = null;
	private GetCoordTask mGetCoordTask = null;
	private Context mContext = null;
	
	public CalibrationView(Context context) {
		this(context, null);
	}
	public CalibrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		// Chooses the tablet or phone layout; both must supply the same view ids.
		if(HoneycombCheck.isHoneycombTablet(context))
			inflater.inflate(R.layout.calibratioin_dlg, this, true);
		else
			inflater.inflate(R.layout.calibratioin_dlg_phone, this, true);
		mToggleRa = (ToggleButton) findViewById(R.id.calib_button_ra);
		mToggleRa.setOnCheckedChangeListener(listener);
		mToggleDec = (ToggleButton) findViewById(R.id.calib_button_dec);
		mToggleDec.setOnCheckedChangeListener(listener);
		mPulseRa = (TextView) findViewById(R.id.calib_pulse_ra);
		mPulseDec = (TextView) findViewById(R.id.calib_pulse_dec);
		mPulseRa.setText(String.valueOf(mRa));
		mPulseDec.setText(String.valueOf(mDec));
		
		mButtonInputRa = (Button) findViewById(R.id.calib_input_ra);
		mButtonInputRa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPulseInputDialog(mPulseRa);
			}
			
		});
		mButtonInputDec = (Button) findViewById(R.id.calib_input_dec);
		mButtonInputDec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPulseInputDialog(mPulseDec);
			}
			
		});
		
	}
	/**
	 * If the accessory is not open, all controls are re-enabled and a toast is shown; the toggle
	 * keeps the checked state the user gave it.
	 */
	private final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			//アクセサリが接続されているか調べる
			if(false == mSkyViewAcc.isAccessoryOpen()) {
				mToggleRa.setEnabled(true);
				mToggleDec.setEnabled(true);
				mButtonInputRa.setEnabled(true);
				mButtonInputDec.setEnabled(true);
				Toast.makeText(mContext, R.string.accessory_not_connected, 
						Toast.LENGTH_SHORT).show();
			} else {
				boolean isRa = (v.getId() == R.id.calib_button_ra) ? true : false;
				ToggleButton tb = (isRa) ? mToggleDec : mToggleRa;
				tb.setEnabled(false);
				mButtonInputRa.setEnabled(false);
				mButtonInputDec.setEnabled(false);
				if(true == isChecked) {//カウント数取得開始
					mGetCoordTask = new GetCoordTask(mContext, isRa);
					mGetCoordTask.execute();
				} else {
					// stop() only clears the flag, so polling ends after the current sleep, up to
					// 200 ms later.
					if(null != mGetCoordTask) mGetCoordTask.stop();
					mToggleRa.setEnabled(true);
					mToggleDec.setEnabled(true);
					mButtonInputRa.setEnabled(true);
					mButtonInputDec.setEnabled(true);
				}
			
			}
			
		}
		
	};
	/**
	 * Writes the typed integer into resultView only; mRa and mDec stay unchanged. Empty or
	 * non-numeric input shows a toast and leaves the label as it was.
	 */
	void showPulseInputDialog(final TextView resultView) {
		LayoutInflater inflater 
			= (LayoutInflater) mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		final View pulseView = inflater.inflate(R.layout.pulse_input, null);
		final EditText editPulse = (EditText)pulseView.findViewById(R.id.pulse_input);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.calib_input_pulse)
			.setView(pulseView)
			.setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final int pulse = Integer.parseInt(
								editPulse.getText().toString());
						//TextView表示設定
						resultView.setText(String.valueOf(pulse));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(
								mContext, 
								R.string.tele_init_pulse_not_enough, 
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		//EditTextがフォーカスをもったらソフトキーボードを表示
		editPulse.setOnFocusChangeListener(new OnFocusChangeListener() {

			// Forces the soft keyboard to show once the pulse field gains focus.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}

		});
		alertDialog.show();

	}
	/**
	 * A null or closed accessory disables both toggles; the input buttons are left as they are.
	 */
	public void setSkyViewAccessory(SkyViewAccessoryCtrl ska) {
		mSkyViewAcc = ska;
		if((null == ska) || (false == ska.isAccessoryOpen())) {
			mToggleRa.setEnabled(false);
			mToggleDec.setEnabled(false);
		} else {
			mToggleRa.setEnabled(true);
			mToggleDec.setEnabled(true);
		}
	}
	public void setCurrentPulse(int ra, int dec) {
		mRa = ra;
		mDec = dec;
		if(null != mPulseRa) mPulseRa.setText(String.valueOf(ra));
		if(null != mPulseDec) mPulseDec.setText(String.valueOf(dec));
	}
	/**
	 * Safe to call when no task was ever started.
	 */
	public void stopGetCoordTask() {
		if(null != mGetCoordTask) mGetCoordTask.stop();
	}
}
