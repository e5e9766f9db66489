/*
 * register and unregister both build a URL from the server base, the action and the URL-encoded
 * id, send it through HttpPoster, and then record the outcome with
 * GCMRegistrar.setRegisteredOnServer. register counts only a non-empty reply as success, so a null
 * reply (unreachable) or an empty one (refused) leaves the device marked as not registered on the
 * server. unregister ignores the reply and always clears the flag.
 */
package electric.screen.prank.blackmamba;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Tells the app's server about the device's registration id. HttpPoster's body is fixed, so the
 * id goes in the URL. The server's address is the system property "gcm.server".
 */
public final class RegistrationServer {

	static final String SERVER_URL = "http://YOUR_SERVER_URL/gcm";

	private RegistrationServer() {
	}

	// A server that refuses the id (no 200 with a body) or can't be reached fails the registration
	public static boolean register(Context context, String regId) {
		// TextUtils.isEmpty treats null and "" alike, so an unreachable server and a refusal give
		// the same false result.
		boolean registered = !TextUtils.isEmpty(send("register", regId));
		Log.i("RegistrationServer", "register " + regId + ": " + registered);
		GCMRegistrar.setRegisteredOnServer(context, registered);
		return registered;
	}

	public static void unregister(Context context, String regId) {
		send("unregister", regId);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static String send(String action, String regId) {
		// With gcm.server set to a base B and the id "a b", the URL becomes
		// B/register?regId=a%20b. Encoding keeps an id with reserved characters inside a single
		// query value.
		String url = System.getProperty("gcm.server", SERVER_URL) + "/" + action + "?regId=" + Uri.encode(regId);
		return new HttpPoster(url).post();
	}
}
