package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library (not the real library): the app's GCM service. A received
 * message goes to onMessage; a registration result goes to onRegistered (the id is kept),
 * onUnregistered (the id is dropped), onRecoverableError (SERVICE_NOT_AVAILABLE) or onError (any
 * other error).
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String error = intent.getStringExtra("error");
		String regId = intent.getStringExtra("registration_id");
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (error != null) {
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// The return value is ignored here; the real library retries registration with
				// backoff when it is true.
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if (intent.getStringExtra("unregistered") != null) {
			String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if (regId != null) {
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
