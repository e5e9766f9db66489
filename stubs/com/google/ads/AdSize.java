package com.google.ads;

/**
 * Stand-in for the old AdMob SDK (not the real SDK): a banner size; the smart banner fills the
 * width at 50 dp high.
 */
public class AdSize {
	/**
	 * Fixed at 50 dp here; the real smart banner's height depends on the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
