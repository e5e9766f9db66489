/*
 * Base interstitial wrapper whose constructor, loadAd and show do nothing until a subclass
 * overrides them.
 */
package com.ralnoren.ads;

import android.app.Activity;

public class AbstractGodInterstitialAd {

	public AbstractGodInterstitialAd(Activity cActivity, String unit) {
		
	}
	
	public void loadAd() {
		
	}
	
	public void show() {
		
	}
}
