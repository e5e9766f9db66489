package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp SDK (not the real SDK): init only logs the ids; no ad service is
 * reached.
 */
public class StartAppSDK {
	public static void init(Context context, String developerId, String appId) {
		Log.i("StartAppSDK", "init " + developerId + " " + appId);
	}
}
