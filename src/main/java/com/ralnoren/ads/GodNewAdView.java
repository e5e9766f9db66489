/*
 * Banner variant that adds nothing to the base, so its getAdView returns null.
 */
package com.ralnoren.ads;

import android.app.Activity;

public class GodNewAdView extends AbstractGodAdView {

	public GodNewAdView(Activity activity, int banner, String bannerId) {
		super(activity, banner, bannerId);
	}

}
