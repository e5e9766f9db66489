/*
 * Base banner wrapper whose methods all do nothing, and getAdView returns null unless a subclass
 * such as GodAdView overrides it.
 */
package com.ralnoren.ads;

import android.app.Activity;
import android.view.View;

public class AbstractGodAdView {
	public static final int BANNER = 1;

	public AbstractGodAdView(Activity activity, int banner, String bannerId) {

	}
	
	public void setTag(String tag) {
		
	}
	
	public View getAdView() {
		return null;
	}
	
	public void loadAd() {

	}
}
