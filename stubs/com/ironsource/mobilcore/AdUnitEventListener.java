package com.ironsource.mobilcore;

import com.ironsource.mobilcore.MobileCore.AD_UNITS;

/**
 * Stand-in for the MobileCore SDK (not the real SDK): told when an ad unit is ready.
 */
public interface AdUnitEventListener {
	public enum EVENT_TYPE {
		AD_UNIT_READY
	}

	public void onAdUnitEvent(AD_UNITS adUnit, EVENT_TYPE eventType);
}
