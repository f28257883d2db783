/*
 * Stand-in for the Ad Generation SDK's ADGListener (the ad network's SDK, which no reachable
 * registry serves): the callbacks an ad view reports to.
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
	public void onReceiveAd() {
	}

	public void onFailedToReceiveAd() {
	}

	public void onInternalBrowserOpen() {
	}

	public void onInternalBrowserClose() {
	}

	public void onVideoPlayerStart() {
	}

	public void onVideoPlayerEnd() {
	}
}
