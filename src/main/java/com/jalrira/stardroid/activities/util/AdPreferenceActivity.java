/*
 * Base preference activity that lays out edit_pref and places an ADG banner in its ad_layout. The
 * banner runs only between onResume and onPause, and mAdStarted mirrors that state. When an ad
 * fails to load, a retry is posted after a fixed delay and only takes effect if the activity is
 * still resumed.
 */
package com.jalrira.stardroid.activities.util;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.jalrira.stardroid.R;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

public class AdPreferenceActivity extends AppCompatPreferenceActivity{
	private static final String LOG_TAG = AdPreferenceActivity.class.getSimpleName();
	/**
	 * Retry delay of 10000 ms, that is, 10 seconds.
	 */
	private static final int AD_RELOAD_INTERVAL_MS = 10000;
	private Handler mHandler;
	private ADG mAdg = null;
	private boolean mAdStarted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call this before using the view or mAdg, since the content view and the
		// banner are created here.
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		setContentView(R.layout.edit_pref);

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.ad_layout);
	    mAdg = new ADG(this);
	    mAdg.setLocationId("YOUR_ADG_LOCATION_ID");
	    mAdg.setAdFrameSize(ADG.AdFrameSize.SP);
	    mAdg.setAdListener(new AdListener());
	    adLayout.addView(mAdg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdStarted = true;
		mAdg.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdStarted = false;
		mAdg.stop();
	}
	
	// retry loading the ad after a delay, only while the activity is active
	private void restartAd() {
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Checked when the delayed task runs, because the activity may have paused during
				// the wait; each failure posts another retry, so repeated failures retry every 10
				// s while the activity is resumed.
				if(mAdStarted) {
					mAdg.stop();
					mAdg.start();
				}
			}
		}, AD_RELOAD_INTERVAL_MS);
	}
	class AdListener extends ADGListener {
		@Override
		public void onReceiveAd() {
		}

		@Override
		public void onFailedToReceiveAd() {
			Log.d(LOG_TAG, "Can not receive ad");
			restartAd();
		}

		@Override
		public void onInternalBrowserOpen() {

		}

		@Override
		public void onInternalBrowserClose() {

		}

		@Override
		public void onVideoPlayerStart() {

		}

		@Override
		public void onVideoPlayerEnd() {

		}
		
	}

}
