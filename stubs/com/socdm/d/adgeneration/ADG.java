/*
 * Stand-in for the Ad Generation SDK's ADG ad view (the ad network's SDK, which no reachable
 * registry serves). It shows no ad, so it takes no room: start() answers the listener's
 * onFailedToReceiveAd().
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {
	public enum AdFrameSize {
		SP
	}

	private ADGListener mListener = null;

	public ADG(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setLocationId(String locationId) {
	}

	public void setAdFrameSize(AdFrameSize size) {
	}

	public void setAdListener(ADGListener listener) {
		mListener = listener;
	}

	/**
	 * Fails synchronously inside start(); the real SDK answers only after loading.
	 */
	public void start() {
		if(mListener != null) mListener.onFailedToReceiveAd();
	}

	public void stop() {
	}
}
