package com.google.ads;

/**
 * Stand-in for the old AdMob SDK (not the real SDK): banner sizes in dp, -1 filling the width.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
