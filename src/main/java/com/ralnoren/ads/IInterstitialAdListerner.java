/*
 * Single-method callback interface for reacting to an interstitial being dismissed.
 */
package com.ralnoren.ads;

public interface IInterstitialAdListerner {
	public void onDismissInterstitial();
}
