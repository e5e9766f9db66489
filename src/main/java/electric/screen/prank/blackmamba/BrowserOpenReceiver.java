/*
 * Opens a pushed link in a chosen browser activity when the broadcast it was registered for
 * arrives, then unregisters itself so it fires only once.
 */
package electric.screen.prank.blackmamba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class BrowserOpenReceiver extends BroadcastReceiver {
	private final String url;
	private final Context context;
	final GCMIntentService service;
	
	BrowserOpenReceiver(GCMIntentService service, String url, Context context) {
		this.service=service;
		this.url=url;
		this.context=context;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Open Now!");
		Uri path=Uri.parse(url);
		Intent openBrowser=new Intent(Intent.ACTION_VIEW, path);					
		// The browser package and activity are read from the service when the broadcast arrives,
		// not when this receiver was built, so a later push can change them.
		openBrowser.setClassName(service.browserPackage, service.browserActivity);					
		openBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(openBrowser);
		this.context.unregisterReceiver(this);		
	}
}
