package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): the listener an InterstitialAd
 * reports to. onAdLoaded() is called once the ad has loaded.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
