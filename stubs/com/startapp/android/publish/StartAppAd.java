package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the StartApp SDK (not the real SDK): loading marks the ad ready, showing logs it
 * and uses it up; the splash is logged; no ad service is reached.
 */
public class StartAppAd {
	private boolean ready;

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.i("StartAppAd", "showSplash");
	}

	public void loadAd() {
		ready = true;
		Log.i("StartAppAd", "loadAd");
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Only logs, once per load; the real SDK shows a full-screen ad.
	 */
	public void showAd() {
		if (ready) {
			ready = false;
			Log.i("StartAppAd", "showAd");
		}
	}
}
