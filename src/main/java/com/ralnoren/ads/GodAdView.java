/*
 * Gives BMAdManager a Google Mobile Ads SMART_BANNER AdView for one ad unit. The constructor
 * creates the view, setTag and getAdView expose it for placement, and loadAd sends a request.
 */
package com.ralnoren.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GodAdView extends AbstractGodAdView {

	private AdView adView = null;

	public GodAdView(Activity activity, int banner, String bannerId) {
		super(activity, banner, bannerId);
		adView = new AdView(activity, AdSize.SMART_BANNER, bannerId);
	}

	public void setTag(String tag) {
		if (adView != null) {
			adView.setTag(tag);
		}
	}

	public View getAdView() {
		return adView;
	}

	public void loadAd() {

		AdRequest adRequest = new AdRequest();

		// Each load builds a fresh request and registers two test devices; a Throwable there is
		// swallowed so loading still goes ahead.
		try {
			adRequest.addTestDevice("93569C9AB8EAE7D8C551037C711C4033");
			adRequest.addTestDevice("FA7B089D9D76EE6F7DE98E31E6513BE1");
		} catch (Throwable ignored) {

		}

		if (adView != null) {
			adView.loadAd(adRequest);
		}

	}

}
