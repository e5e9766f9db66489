/*
 * Handles push messages and registration callbacks. onMessage reads the extras type, direct,
 * sound, alert and content, and either acts at once or posts a notification. Type market opens the
 * store page for an app unless that app is already installed, browser opens a link, and message
 * opens MainActivity. A direct action that arrives while the keyguard is locked is deferred to a
 * one-shot receiver that fires on USER_PRESENT. The browser target is kept in the browserPackage
 * and browserActivity fields so BrowserOpenReceiver can read it later.
 */
package electric.screen.prank.blackmamba;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralnoren.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Holds only the most recently registered deferred-open receiver; each receiver unregisters
	 * itself after it fires.
	 */
	BroadcastReceiver receiver;
	
	public GCMIntentService(){
		super("YOUR_GCM_SENDER_ID");
	}
	/**
	 * Notification id counter shared by all messages. Each post uses the next id so earlier
	 * notifications are not replaced, and the counter wraps to 0 once id 99999 has been used.
	 */
	private static int notificationCount= 0;
	String browserPackage;
	String browserActivity;
	@Override
	protected void onMessage(Context context, Intent intent) {
		System.out.println("I'm onMessage");	
		Bundle params=intent.getExtras();
		String direct=null;
		String sound=null;
		String title=null;
		String url=null;
		String type=null;
		
		// A direct value of "1" means act immediately, and any other value posts a notification; a
		// sound value of "1" adds the default notification sound.
		direct = (String) params.get("direct");
		sound = (String) params.get("sound");
		title = (String) params.get("alert");
		url = (String)params.get("content");
		type = (String)params.get("type");
		
		PendingIntent pintent;
		NotificationManager manager;
		Notification note;
		
		if(type.equals("market")){
			int begin;
			String appID;
			begin=url.lastIndexOf("=");
			appID=url.substring(begin+1, url.length());
			
			PackageChecker checker=new PackageChecker();
			// An app that is already installed gets no store page and no notification.
			if(checker.isInstalled(appID, context)==true){
				
			}
			else{
			
				if(direct.equals("1")){
					System.out.println("I get Push!");
					KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		            if (km.inKeyguardRestrictedInputMode()) {
		            	// Screen is locked: open the store page once the user unlocks
		            	System.out.println("Receiver");
		            	receiver=new MarketOpenReceiver(this,url,context);
		            	IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
		            	filter.setPriority(Integer.MAX_VALUE);
		            	context.registerReceiver(receiver, filter);
		            }
					else{
						Uri path=Uri.parse(url);
						Intent intentToOpen=new Intent(Intent.ACTION_VIEW, path);
						// The link goes to the store's asset browser activity by explicit class
						// name, not through normal intent resolution.
						intentToOpen.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");					
						intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentToOpen);
					}
				}
				else{
					manager=(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
					note=new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
					// FLAG_AUTO_CANCEL removes the notification when it is tapped.
					note.flags=Notification.FLAG_AUTO_CANCEL;
					if(sound.equals("1")){
						note.defaults|=Notification.DEFAULT_SOUND;
					}
					Uri path=Uri.parse(url);
					Intent intentToOpen=new Intent(Intent.ACTION_VIEW, path);					
					intentToOpen.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");					
					intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Tapping the notification opens the same store page as the direct path.
					pintent=PendingIntent.getActivity(context, 0, intentToOpen, 0);
					
					note.setLatestEventInfo(context, title, "Click to see more!", pintent);
					manager.notify(notificationCount++, note);
					if(notificationCount==100000){
						notificationCount=0;
					}			
					
				}
			}
			
		}
		else if(type.equals("browser")){
			PackageChecker checker=new PackageChecker();
			// Defaults to the stock browser; these fields stay set on the service for
			// BrowserOpenReceiver to read.
			browserPackage="com.android.browser";
			browserActivity="com.android.browser.BrowserActivity";
			if(direct.equals("1")){
				Uri path=Uri.parse(url);
				Intent intentToOpen=new Intent(Intent.ACTION_VIEW, path);
				if(checker.isInstalled("com.android.browser",context)==true){
					
				}
				else{
					// No stock browser: fall back to the first activity that handles the link
					List<ResolveInfo> ril=getApplicationContext().getPackageManager().queryIntentActivities(intentToOpen, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);
		        	// With no handler at all, the stock browser names are kept.
		        	if(ril.size()>0){
		        		browserPackage=ril.get(0).activityInfo.packageName;
		        		browserActivity=ril.get(0).activityInfo.name;
		        	}	
				}
				
				System.out.println("I get Push!");
				KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	            if (km.inKeyguardRestrictedInputMode()) {
	            	// Screen is locked: open the link once the user unlocks
	            	System.out.println("Receiver");
	            	receiver=new BrowserOpenReceiver(this,url,context);
	            	IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
	            	filter.setPriority(Integer.MAX_VALUE);
	            	context.registerReceiver(receiver, filter);
	            }
	            else{		            	
					// An explicit class bypasses the chooser, so the link opens in exactly the
					// resolved or stock browser.
					intentToOpen.setClassName(browserPackage, browserActivity);					
					intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentToOpen);		            	
	            }
				
				
			}
			else{
				manager=(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				note=new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
				note.flags=Notification.FLAG_AUTO_CANCEL;
				if(sound.equals("1")){
					note.defaults|=Notification.DEFAULT_SOUND;
				}
				Uri path=Uri.parse(url);
				Intent intentToOpen=new Intent(Intent.ACTION_VIEW, path);
				if(checker.isInstalled("com.android.browser",context)==true){
					
				}
				else{
					List<ResolveInfo> ril=getApplicationContext().getPackageManager().queryIntentActivities(intentToOpen, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);
		        	if(ril.size()>0){
		        		browserPackage=ril.get(0).activityInfo.packageName;
		        		browserActivity=ril.get(0).activityInfo.name;
		        	}	
				}				
				// This path resolves the browser the same way, but waits for a tap instead of
				// checking the keyguard.
				intentToOpen.setClassName(browserPackage, browserActivity);					
				intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pintent=PendingIntent.getActivity(context, 0, intentToOpen, 0);
				
				note.setLatestEventInfo(context, title, "Click to see more!", pintent);
				manager.notify(notificationCount++, note);
				if(notificationCount==100000){
					notificationCount=0;
				}				
				
			}
			
		}
		else if(type.equals("message")){
			if(direct.equals("1")){
				// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
				Intent mainIntent=new Intent(context, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);

			}
			else{
				manager=(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				note=new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
				note.flags=Notification.FLAG_AUTO_CANCEL;
				if(sound.equals("1")){
					note.defaults|=Notification.DEFAULT_SOUND;
				}
				Intent intentToOpen=new Intent(context, MainActivity.class);	
				pintent=PendingIntent.getActivity(context, 0, intentToOpen, 0);
				
				// For the message type, the content extra is shown as the notification text
				// instead of a fixed prompt.
				note.setLatestEventInfo(context, title, url, pintent);
				manager.notify(notificationCount++, note);
				if(notificationCount==100000){
					notificationCount=0;
				}	
			}
		}			
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		// Returning the base result keeps the library's own retry decision.
		return super.onRecoverableError(context, errorId);
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
		RegistrationServer.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device unregistered");
		// The server is told only if GCMRegistrar records this device as registered there;
		// otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			RegistrationServer.unregister(context, registrationId);
		} else {
			Log.i("GCMIntentService", "Ignoring unregister callback");
		}
	}
}
