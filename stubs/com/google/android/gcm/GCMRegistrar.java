package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the GCM client library (not the real library): no push service is reached. It
 * keeps the registration id in the SharedPreferences file "com.google.android.gcm"; registering
 * makes a new id and hands it to the app's GCM service, unregistering tells that service the
 * id is gone.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		// The id is a random UUID made on the device and sent straight to the app's service; the
		// real registrar gets it from the GCM servers.
		context.startService(registration(context).putExtra("registration_id", UUID.randomUUID().toString()));
	}

	// Unregisters the device, as when the app's server refused its id
	public static void unregister(Context context) {
		context.startService(registration(context).putExtra("unregistered", context.getPackageName()));
	}

	// Called from the activity's onDestroy
	public static void onDestroy(Context context) {
		// Only logs; the real one releases the library's retry receiver.
		Log.i("GCMRegistrar", "onDestroy");
	}

	// Is the device registered on the app's server?
	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean registered) {
		prefs(context).edit().putBoolean("onServer", registered).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	private static Intent registration(Context context) {
		return new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
