/*
 * Robolectric tests of the ad, update and recommendation flows, driven by the "adsdata",
 * "recommendAppList" and "recommend" values in the "online_config" preferences. Each test stores
 * that config before it builds God or MainActivity, so the activity reads it during setup. Results
 * are checked through what the ad libraries log under their tags, the dialogs shown and the
 * intents started. A loopback HTTP server answers every path with the launcher PNG and records
 * each path, so icon preloads and image downloads can be counted.
 */
package electric.screen.prank.blackmamba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnoren.R;
import com.ralnoren.ads.BMAdManager;
import com.ralnoren.jxtg.DownloadImageTask;
import com.ralnoren.jxtg.JXTGEngine;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * A config that switches on every feature: the update prompt, an AdMob banner, three
	 * interstitial units, StartApp ids, a MobileCore hash and a stickee at position 6. It uses
	 * unquoted keys and single quotes, and the tests expect the config reader to accept that form.
	 */
	private static final String FULL = "{update:'market://details?id=new.version',updatetip:'Update please',"
			+ "admobbanner:true,bannerId:'banner-1',beginInter:'begin-1',midlleInter:'mid-1',endInter:'end-1',"
			+ "startappUserId:'u2',startappAppId:'a2',devhash:'hash',stickeez:true,stickeezPos:6}";

	private HttpServer server;
	private String base;
	/** Paths the loopback server was asked for. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		// Port 0 lets the system pick a free port, which is read back into base, so a fixed port
		// never collides with one already in use.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			// Every path gets a 200 status with the same PNG, so any icon or image URL loads as a
			// valid image.
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Stores an online parameter as the config server would send it. */
	private void config(String key, String value) {
		// commit writes synchronously, so the value is in place before the activity built next
		// reads it.
		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	@Test
	public void onlineConfigPlacesAdsShowsUpdateAndSavesStartAppIds() {
		config("adsdata", FULL);
		God god = Robolectric.buildActivity(God.class).setup().get();
		RelativeLayout container = god.findViewById(R.id.container);

		// The container already holds the touch surface at index 0, so a count of 2 after two
		// calls means a second addBanner does not add another banner. The AdView is found by its
		// unit id, which serves as its tag.
		god.adsManager.addBanner(container);
		god.adsManager.addBanner(container);
		assertEquals(2, container.getChildCount());
		assertTrue(container.findViewWithTag("banner-1") instanceof com.google.ads.AdView);

		// updatetip becomes the prompt's message, and the positive button opens the update link as
		// the data of an activity intent.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update please", shadowOf(update).getMessage());
		TestSupport.press(update, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=new.version", shadowOf(god).getNextStartedActivity().getDataString());

		// Each of the three interstitial units is loaded during setup, before anything is shown.
		for (String unit : new String[] { "begin-1", "mid-1", "end-1" }) {
			assertTrue(TestSupport.logged("InterstitialAd", "loaded " + unit));
		}
		// With a devhash, MobileCore starts in PRODUCTION mode, and stickeezPos 6 places the
		// stickee at BOTTOM_RIGHT.
		assertTrue(TestSupport.logged("MobileCore", "init hash PRODUCTION"));
		assertTrue(TestSupport.logged("MobileCore", "showStickee BOTTOM_RIGHT"));

		// The second launch has the same config, but this init line is asserted only now, which
		// checks that the ids from the config were saved and are read back on the next start.
		Robolectric.buildActivity(God.class).setup();
		assertTrue(TestSupport.logged("StartAppSDK", "init u2 a2"));
	}

	@Test
	public void savedIdsNeedBothAndStickeeFallsBackToMiddleLeft() {
		// Only the user id is saved, with no app id.
		app.getSharedPreferences("startapp", 0).edit().putString("userid", "only-user").commit();
		config("adsdata", "{startappbanner2:true,devhash:'hash',stickeez:true,stickeezPos:0}");
		God god = Robolectric.buildActivity(God.class).setup().get();
		// A saved user id on its own is not used; the launch falls back to the built-in pair, so
		// both ids must be saved.
		assertTrue(TestSupport.logged("StartAppSDK", "init YOUR_DEVELOPER_ID YOUR_APP_ID"));
		// Position 0 is not one of the mapped positions, so the stickee falls back to MIDDLE_LEFT.
		assertTrue(TestSupport.logged("MobileCore", "showStickee MIDDLE_LEFT"));

		RelativeLayout container = god.findViewById(R.id.container);
		god.adsManager.addBanner(container);
		// With startappbanner2 on and no admobbanner, addBanner puts a StartApp Banner next to the
		// surface at index 1.
		assertTrue(container.getChildAt(1) instanceof com.startapp.android.publish.banner.Banner);
	}

	@Test
	public void backShowsTheExitDialogOfAppsNotInstalledWithTheEndAd() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		installed.applicationInfo = new ApplicationInfo();
		// Installing this package is what should keep its entry out of the exit grid.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Two recommended apps, one of them installed. Their icons point at the loopback server,
		// so loading them always succeeds.
		config("recommendAppList", "[{url:'market://details?id=com.example.app',iconUrl:'" + base + "/icon1.png'},"
				+ "{url:'market://details?id=com.example.installed',iconUrl:'" + base + "/icon2.png'}]");
		config("recommend", "market://search?q=pub:Example");
		config("adsdata", "{endInter:'end-1'}");
		ActivityController<God> controller = Robolectric.buildActivity(God.class).setup();
		God god = controller.get();

		// Back shows the end interstitial and an exit dialog whose view is a grid of the
		// recommended apps.
		god.onBackPressed();
		assertTrue(TestSupport.logged("InterstitialAd", "show end-1"));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) shadowOf(exit).getView();
		// Only the app that is not installed is listed, so the grid holds 1 item.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The click logs an event named after the package with its dots removed, then opens that
		// app's store link.
		assertTrue(TestSupport.logged("MobclickAgent", "onEvent comexampleapp"));
		assertEquals("market://details?id=com.example.app", shadowOf(god).getNextStartedActivity().getDataString());

		// The negative button opens the store page of this app's own package.
		TestSupport.press(exit, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.ralnoren", shadowOf(god).getNextStartedActivity().getDataString());
		god.onBackPressed();
		// The neutral button opens the link stored under "recommend".
		TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://search?q=pub:Example", shadowOf(god).getNextStartedActivity().getDataString());

		god.onBackPressed();
		// Cancelling and then idling the main looper lets any posted reload run; after that, the
		// end unit has been loaded exactly twice.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TestSupport.count("InterstitialAd", "loaded end-1"));

		god.onBackPressed();
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		// The recreated activity's Back must build a dialog of its own rather than return the one
		// the old activity left open.
		controller.recreate().get().onBackPressed();
		assertNotSame(open, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
	}

	@Test
	public void mobileCoreInterstitialComesBeforeTheRatingMessage() {
		// Both end options are on, with no recommend list.
		config("adsdata", "{devhash:'hash',mobilecoreend:true,startappend:true}");
		God god = Robolectric.buildActivity(God.class).setup().get();
		god.onBackPressed();
		// MobileCore's interstitial is the one shown on the first Back.
		assertTrue(TestSupport.logged("MobileCore", "showInterstitial"));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(exit).getMessage().toString().startsWith("Do you enjoy this free app?"));
		// With no recommend list the dialog has no custom view and shows only the rating message.
		assertNull(shadowOf(exit).getView());
		assertEquals(0, TestSupport.count("StartAppAd", "showAd"));
		exit.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling lets StartApp load again, which gives 2 loads.
		assertEquals(2, TestSupport.count("StartAppAd", "loadAd"));

		god.onBackPressed();
		// The second Back shows the StartApp ad once.
		assertEquals(1, TestSupport.count("StartAppAd", "showAd"));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adsManagerCallsShowAndReloadInDebugMode() {
		config("adsdata", "{beginInter:'begin-1',midlleInter:'mid-1',devhash:'hash'}");
		// BMAdManager is driven directly, outside any activity code, with "d" and "a" as the ids
		// passed in.
		BMAdManager manager = new BMAdManager();
		manager.setDebug(true);
		manager.init(Robolectric.buildActivity(MainActivity.class).setup().get(), "d", "a");
		shadowOf(Looper.getMainLooper()).idle();
		// In debug mode the passed ids are not used: StartApp starts with fixed ids, a splash is
		// shown and MobileCore uses its debug hash in DEBUG mode.
		assertTrue(TestSupport.logged("StartAppSDK", "init DeveloperID ApplicationID"));
		assertTrue(TestSupport.logged("StartAppAd", "showSplash"));
		assertTrue(TestSupport.logged("MobileCore", "init YOUR_MOBILECORE_DEBUG_DEV_HASH DEBUG"));

		// Each show displays its unit once and loads it again straight away, so each unit ends
		// with one show and two loads.
		manager.showBeginInterstital();
		manager.showMiddleInterstitial();
		for (String unit : new String[] { "begin-1", "mid-1" }) {
			assertEquals(1, TestSupport.count("InterstitialAd", "show " + unit));
			assertEquals(2, TestSupport.count("InterstitialAd", "loaded " + unit));
		}
	}

	@Test
	public void engineSharesPreloadsIconsAndDownloadsCachedImages() throws Exception {
		JXTGEngine.share(app, "Look");
		// Item 0 of the share dialog targets the Twitter package with the text as EXTRA_TEXT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent twitter = shadowOf(app).getNextStartedActivity();
		assertEquals(JXTGEngine.PACKAGE_NAME_TWITTER, twitter.getPackage());
		assertEquals("Look", twitter.getStringExtra(Intent.EXTRA_TEXT));
		JXTGEngine.share(app, "Look");
		// Item 1 sends a plain ACTION_SEND with no package, which leaves the choice of app to the
		// system.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent other = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, other.getAction());
		assertNull(other.getPackage());

		config("recommendAppList", "[{url:'market://details?id=com.example.app',iconUrl:'" + base + "/preload.png'}]");
		// The preload runs in the background; waitFor polls until the server has seen the icon's
		// path.
		JXTGEngine.preLoadRecommendIcon(app);
		TestSupport.waitFor(() -> requests.contains("/preload.png"));

		// Two downloads of the same URL into two new ImageViews; each loop waits until its image
		// has a drawable.
		for (int i = 0; i < 2; i++) {
			ImageView image = new ImageView(app);
			new DownloadImageTask(app, image).execute(base + "/image.png");
			TestSupport.waitFor(() -> image.getDrawable() != null);
		}
		// Only one request reached the server, so the second image came from a cache.
		assertEquals(1, requests.stream().filter("/image.png"::equals).count());
	}
}
