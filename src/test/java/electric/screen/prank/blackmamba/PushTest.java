/*
 * Tests GCM registration, the app server calls made through RegistrationServer and HttpPoster, and
 * the push messages handled by GCMIntentService. A loopback server records each request URI with
 * its query and replies with the body "ok" and the current status; a latch can hold that reply
 * back. The gcm.server property points RegistrationServer at the loopback server and is cleared
 * after each test. deliver runs intents through one service and drains its looper, so handling has
 * finished when it returns. Registration starts only when the Google services package is
 * installed.
 */
package electric.screen.prank.blackmamba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private HttpServer server;
	private String base;
	/** Paths and queries the loopback server was asked for. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * volatile, because the server's handler thread reads it while the test thread changes it.
	 */
	private volatile int status = 200;
	/**
	 * A latch with a count of 0 lets replies go at once. A test swaps in a latch with a count of 1
	 * to hold the reply until it counts down.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			try {
				// The wait is capped at 10 s, so a latch that is never released does not block the
				// handler thread for ever.
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Sends RegistrationServer's calls to the loopback server.
		System.setProperty("gcm.server", base + "/gcm");
	}

	@After
	public void tearDown() {
		// Releases any held reply before stopping, so a blocked handler thread can finish.
		hold.countDown();
		server.stop(0);
		System.clearProperty("gcm.server");
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Hands the intents to one GCMIntentService, as the push service would, and waits for it. */
	private GCMIntentService deliver(Intent... intents) {
		// A single service instance handles all the intents, so they queue on the same looper in
		// delivery order.
		ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class).create();
		for (Intent intent : intents) {
			controller.withIntent(intent).startCommand(0, 1);
		}
		GCMIntentService service = controller.get();
		// The service handles intents on its own looper, which is read by reflection; idling it
		// runs every queued intent before returning.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		return service;
	}

	private static Intent message(String type, String direct, String sound, String content) {
		// alert is always "Title"; type chooses the action, and direct and sound are "1" or "0"
		// flags.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("direct", direct)
				.putExtra("sound", sound).putExtra("content", content).putExtra("alert", "Title");
	}

	private void finishRegisterTask(MainActivity main) throws InterruptedException {
		// The activity clears registerTask when the task ends, so null means the server call has
		// finished.
		TestSupport.waitFor(() -> main.registerTask == null);
	}

	private void storeId(String regId) {
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	@Test
	public void firstStartRegistersAndTheServiceSendsTheIdToTheServer() {
		// With the Google services package present, the first launch starts the registration
		// service, and delivering that intent completes registration.
		install("com.google.android.gsf");
		Robolectric.buildActivity(MainActivity.class).setup();

		deliver(shadowOf(app).getNextStartedService());

		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		// Exactly one request, register with the new id.
		assertEquals(List.of("/gcm/register?regId=" + regId), requests);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void storedIdIsSentAndARefusedOneUnregisters() throws Exception {
		install("com.google.android.gsf");
		storeId("id-1");
		// With an id already stored, the activity's own task sends it, and no registration service
		// is started.
		finishRegisterTask(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(List.of("/gcm/register?regId=id-1"), requests);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertNull(shadowOf(app).getNextStartedService());

		// A 403 reply makes HttpPoster return "", so register fails and the registered-on-server
		// flag is cleared.
		status = 403;
		finishRegisterTask(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// The failure starts a service intent, and delivering it clears the stored id. This makes
		// 2 requests in all.
		deliver(shadowOf(app).getNextStartedService());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertEquals(2, requests.size());
	}

	@Test
	public void unregisteredCallbackTellsTheServerOnlyWhenRegisteredThere() {
		storeId("id-2");
		GCMRegistrar.setRegisteredOnServer(app, true);
		// The unregistered callback contacts the server here because the registered-on-server flag
		// is set.
		GCMRegistrar.unregister(app);
		deliver(shadowOf(app).getNextStartedService());
		assertEquals(List.of("/gcm/unregister?regId=id-2"), requests);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));

		storeId("id-3");
		// The first round cleared the flag, so this unregister sends nothing and the request count
		// stays at 1.
		GCMRegistrar.unregister(app);
		deliver(shadowOf(app).getNextStartedService());
		assertEquals(1, requests.size());
	}

	@Test
	public void withoutGoogleServicesNothingRegisters() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedService());
		// Without the services package neither a registration service nor a task is started.
		assertNull(main.registerTask);
	}

	@Test
	public void serviceReportsRegistrationErrors() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// SERVICE_NOT_AVAILABLE is logged as recoverable and ACCOUNT_MISSING as a plain error.
		// Neither contacts the server.
		deliver(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		deliver(new Intent(registration).putExtra("error", "ACCOUNT_MISSING"));
		assertTrue(TestSupport.logged("GCMIntentService", "Received recoverable error: SERVICE_NOT_AVAILABLE"));
		assertTrue(TestSupport.logged("GCMIntentService", "Received error: ACCOUNT_MISSING"));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void leavingLoadsTheExitAdCancelsRegistrationAndReleasesGcm() throws Exception {
		install("com.google.android.gsf");
		storeId("id-4");
		// Holding the reply keeps the register task running while the activity is torn down.
		hold = new CountDownLatch(1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AsyncTask<?, ?, ?> task = controller.get().registerTask;

		// Tearing down cancels the task, loads the exit ad and releases GCMRegistrar.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(task.isCancelled());
		assertTrue(TestSupport.logged("InterstitialAd", "loaded YOUR_EXIT_AD_UNIT_ID"));
		assertTrue(TestSupport.logged("GCMRegistrar", "onDestroy"));
		// The cancelled task's post still runs: let it end here, not in the next test
		hold.countDown();
		// Once the reply is released, the cancelled task's request completes with 200 and still
		// sets the flag.
		TestSupport.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void httpPosterGivesTheBodyEmptyOnRefusalNullWhenUnreachable() {
		// A 200 reply gives the body.
		assertEquals("ok", new HttpPoster(base + "/post").post());
		// An error status gives "".
		status = 500;
		assertEquals("", new HttpPoster(base + "/post").post());
		// With the server stopped the connection fails and the result is null.
		server.stop(0);
		assertNull(new HttpPoster(base + "/post").post());
	}

	private Notification lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.get(all.size() - 1);
	}

	private void assertOpened(String packageName, String className, String url) {
		// Takes the next started activity and checks its component, its data and NEW_TASK, which a
		// start from a non-activity context needs.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(packageName, opened.getComponent().getPackageName());
		assertEquals(className, opened.getComponent().getClassName());
		assertEquals(url, opened.getDataString());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void marketMessageOpensTheStoreOrNotifiesAndSkipsAnInstalledApp() {
		String url = "market://details?id=com.example.game";
		// A direct market message opens the store's browser activity on the link.
		deliver(message("market", "1", "0", url));
		assertOpened("com.android.vending", "com.android.vending.AssetBrowserActivity", url);

		// A message that is not direct posts an auto-cancel notification with "Title" as its
		// ticker; sound "1" adds DEFAULT_SOUND.
		deliver(message("market", "0", "1", url));
		Notification note = lastNotification();
		assertTrue((note.defaults & Notification.DEFAULT_SOUND) != 0);
		assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("Title", note.tickerText.toString());
		deliver(message("market", "0", "0", url));
		// Sound "0" leaves DEFAULT_SOUND off.
		assertEquals(0, lastNotification().defaults & Notification.DEFAULT_SOUND);

		// Once the target package is installed, neither a direct message nor a notification does
		// anything: no activity starts and the count stays at 2.
		install("com.example.game");
		deliver(message("market", "1", "1", url));
		deliver(message("market", "0", "1", url));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void browserMessageOpensTheStockBrowserElseTheFirstHandler() {
		String url = "http://example.com/page";
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "org.example.browser";
		handler.activityInfo.name = "org.example.browser.Main";
		// The resolver returns this activity for a view intent on the url, so it is the first
		// handler.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);

		deliver(message("browser", "1", "0", url));
		assertOpened("org.example.browser", "org.example.browser.Main", url);
		deliver(message("browser", "0", "0", url));
		// The notification's intent targets the same first handler.
		assertEquals("org.example.browser", shadowOf(lastNotification().contentIntent).getSavedIntent().getComponent().getPackageName());

		// When the stock browser package is installed it is chosen over the resolved handler.
		install("com.android.browser");
		deliver(message("browser", "1", "0", url));
		assertOpened("com.android.browser", "com.android.browser.BrowserActivity", url);
	}

	private void unlock() {
		app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void directMessageOnALockedScreenOpensOnUnlock() {
		// Restricted input mode makes the keyguard report the screen as locked.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		String market = "market://details?id=com.example.game";
		deliver(message("market", "1", "0", market));
		// While locked, a direct message starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The unlock broadcast opens the pending link, and afterwards no receiver stays
		// registered.
		unlock();
		assertOpened("com.android.vending", "com.android.vending.AssetBrowserActivity", market);
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

		String link = "http://example.com/page";
		// Two direct links wait for the unlock, then both open in the order asserted, and the
		// receiver is removed.
		deliver(message("browser", "1", "0", link), message("browser", "1", "0", link + "2"));
		assertNull(shadowOf(app).getNextStartedActivity());
		unlock();
		assertOpened("com.android.browser", "com.android.browser.BrowserActivity", link + "2");
		assertOpened("com.android.browser", "com.android.browser.BrowserActivity", link);
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void appMessageStartsTheAppOrNotifiesWithItsContent() {
		// A direct "message" starts MainActivity.
		deliver(message("message", "1", "0", "Hello"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A message that is not direct posts a notification that shows content as its text and
		// opens MainActivity.
		deliver(message("message", "0", "1", "Hello"));
		Notification note = lastNotification();
		assertEquals("Hello", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
