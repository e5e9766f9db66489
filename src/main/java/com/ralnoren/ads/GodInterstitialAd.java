/*
 * Wraps a Google Mobile Ads InterstitialAd for one ad unit: it is built in the constructor, loaded
 * by loadAd and displayed by show.
 */
package com.ralnoren.ads;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class GodInterstitialAd extends AbstractGodInterstitialAd {

	private InterstitialAd interstitialAd = null;

	public GodInterstitialAd(Activity cActivity, String unit) {
		super(cActivity, unit);
		interstitialAd = new InterstitialAd(cActivity, unit);
	}

	public void loadAd() {

		AdRequest interstitialRequest = new AdRequest();

		// Registers two test devices on each request; a Throwable there is swallowed so loading
		// continues.
		try {
			interstitialRequest
					.addTestDevice("93569C9AB8EAE7D8C551037C711C4033");
			interstitialRequest
					.addTestDevice("FA7B089D9D76EE6F7DE98E31E6513BE1");
		} catch (Throwable ignored) {

		}

		if (interstitialAd != null) {
			interstitialAd.loadAd(interstitialRequest);
		}

	}

	/**
	 * Shows only when isReady is true, so an unloaded ad is a silent no-op, and BMAdManager still
	 * replaces it with a fresh instance afterward.
	 */
	public void show() {
		if (interstitialAd != null) {
			if (interstitialAd.isReady()) {
				interstitialAd.show();
			}
		}
	}

}
