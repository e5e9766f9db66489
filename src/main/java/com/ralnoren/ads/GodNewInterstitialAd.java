/*
 * Interstitial variant that adds nothing; its loadAd and show inherit the base no-ops.
 */
package com.ralnoren.ads;

import android.app.Activity;

public class GodNewInterstitialAd extends AbstractGodInterstitialAd {

	public GodNewInterstitialAd(Activity cActivity, String unit) {
		super(cActivity, unit);
	}

}
