package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the old AdMob SDK (not the real SDK): a request holds its test devices.
 */
public class AdRequest {
	final Set<String> testDevices = new HashSet<String>();

	public AdRequest addTestDevice(String device) {
		testDevices.add(device);
		return this;
	}
}
