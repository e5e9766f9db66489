package com.google.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the old AdMob SDK (not the real SDK): loading marks the ad ready, showing logs it
 * and uses it up; no ad service is reached.
 */
public class InterstitialAd {
	private final String adUnitId;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Ready at once; the real ad is ready only after one has been received.
		ready = true;
		Log.i("InterstitialAd", "loaded " + adUnitId);
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		Log.i("InterstitialAd", "show " + adUnitId);
		ready = false;
	}
}
