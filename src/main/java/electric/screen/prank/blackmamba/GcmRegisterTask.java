/*
 * Sends an existing push registration id to the app server off the main thread, and drops the push
 * registration if the server refuses it.
 */
package electric.screen.prank.blackmamba;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final String regId;
	final MainActivity activity;
	GcmRegisterTask(MainActivity activity, Context context, String regId) {
		this.activity=activity;
		this.context=context;
		this.regId=regId;
	}
	@Override
	protected Void doInBackground(Void... params) {
		boolean registered = RegistrationServer.register(context, regId);
		if (!registered) {
			GCMRegistrar.unregister(context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Clearing the activity's reference marks the task as finished, so MainActivity.onDestroy
		// does not cancel it.
		activity.registerTask = null;
	}
}
