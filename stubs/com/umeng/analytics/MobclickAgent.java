package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng analytics SDK (not the real SDK): events and sessions are logged, not
 * sent. The online parameters, the server's part, are kept in the app's SharedPreferences file
 * "online_config", and updating hands them to the listener.
 */
public class MobclickAgent {
	static final String PREFS = "online_config";
	private static UmengOnlineConfigureListener listener;

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "onEvent " + eventId);
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause");
	}

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener configureListener) {
		listener = configureListener;
	}

	public static void updateOnlineConfig(Context context) {
		if (listener != null) {
			Map<String, ?> params = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
			// The listener is called at once on the calling thread; the real SDK fetches the
			// parameters from its server and calls back later.
			listener.onDataReceived(new JSONObject(params));
		}
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
