package com.ironsource.mobilcore;

/**
 * Stand-in for the MobileCore SDK (not the real SDK): told when a shown interstitial is closed.
 */
public interface CallbackResponse {
	public enum TYPE {
		INTERSTITIAL_CLOSED
	}

	public void onConfirmation(TYPE type);
}
