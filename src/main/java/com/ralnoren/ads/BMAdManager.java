/*
 * Coordinates ads and an app-blocking update prompt, driven by a remotely fetched Umeng
 * configuration. init starts StartApp, may show its splash, and asks Umeng to refresh online
 * parameters. When Umeng calls onDataReceived, doWork runs on the main thread. It parses the
 * "adsdata" JSON into the fields, then shows the update dialog, persists StartApp IDs, attaches a
 * banner to the remembered container, creates the three AdMob interstitials and starts MobileCore.
 * Until that data arrives every show flag is false, so addBanner and the show methods do little or
 * nothing.
 */
package com.ralnoren.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.ralnoren.jxtg.IDialogListener;
import com.ralnoren.jxtg.JXTGEngine;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.EStickeezPosition;
import com.ironsource.mobilcore.MobileCore.LOG_TYPE;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class BMAdManager implements AdsManager, UmengOnlineConfigureListener, IDialogListener {

	private static final String VERSION = "3.0";
	/**
	 * The show flags and IDs below are filled by getData from the remote JSON; missing keys give
	 * false or empty strings.
	 */
	private boolean isShowAdmobBanner;
	private boolean isShowStartappBanner;
	private boolean isShowStartAppEnd;

	private boolean isShowMobileCoreInter;
	/**
	 * Bound to the main looper so doWork, which builds dialogs and views, runs on the UI thread
	 * whatever thread delivers the Umeng callback.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Set by init. addBanner and getData call get() on it without a null check, so init must run
	 * before them.
	 */
	private SoftReference<Activity> weakActivity = null;
	/**
	 * Container remembered from addBanner so doWork can attach a banner once the configuration
	 * arrives.
	 */
	private SoftReference<ViewGroup> weakViewgroup = null;
	private String bannerId = null;
	private String interstitalBeginId = null;
	/**
	 * Each interstitial is replaced by a freshly loading instance on every call to its init
	 * method, and stays null until its ID is configured.
	 */
	private AbstractGodInterstitialAd beginAd = null;
	private String interstitalMiddleId = null;
	private AbstractGodInterstitialAd middleAd = null;
	private String interstitalEndId = null;
	private AbstractGodInterstitialAd endAd = null;

	private AbstractGodAdView adView = null;

	private StartAppAd startAppAd = null;

	/**
	 * A non-empty "update" value both triggers the blocking update dialog and serves as the URI
	 * that its button opens.
	 */
	private String killString = null;
	private String killTip;

	/**
	 * IDs passed to StartAppSDK.init outside debug mode; saveStartAppKeyValue compares against
	 * them to skip redundant writes.
	 */
	private String developerId = null;
	private String appId = null;

	private boolean isInitedMobileCore = false;
	private boolean isShowStick ;
	/**
	 * StartApp IDs delivered by the remote config. They are persisted for the next init rather
	 * than applied at once.
	 */
	private String tempStartUserString = null;
	private String tempStartAppString = null;

	private String mobilecoreHash = null;

	/**
	 * 3 maps to MIDDLE_LEFT. getData overwrites it with optInt, which gives 0 when the key is
	 * absent, and 0 also falls back to MIDDLE_LEFT.
	 */
	private int stickeezPos = 3;

	public BMAdManager() {

		Log.i("System.outs", "VERSION " + VERSION);

		// Registers this object as Umeng's online-config listener and as JXTGEngine's dialog
		// listener.
		MobclickAgent.setOnlineConfigureListener(this);

		JXTGEngine.getInstance().setDialogListener(this);

	}

	@Override
	public void init(Activity activity, String ad, String app) {
		// The two-ID form always shows the StartApp splash.
		init(activity, ad, app, true);
	}

	@Override
	public void init(Activity activity, String ad, String app, boolean startApp) {
		// Requests fresh online parameters; their arrival drives doWork through onDataReceived.
		MobclickAgent.updateOnlineConfig(activity);
		startAppAd = new StartAppAd(activity);
		weakActivity = new SoftReference<Activity>(activity);

		if (weakActivity != null) {
			JXTGEngine.preLoadRecommendIcon(weakActivity.get().getApplicationContext());
		}

		initStartAppSdk(activity, ad, app);
		if (startApp) {
			showSplash(activity, null);
		}

		// Preloads a StartApp interstitial so showEndInterstitial can fall back to it.
		startAppAd.loadAd();
	}

	/**
	 * Stored IDs are used only when both are non-empty. For example, a stored userid "u1" with an
	 * empty appid leaves the passed ad and app in use. setDebug must be called before init for the
	 * debug branch to apply.
	 */
	private void initStartAppSdk(Context ctx, String ad, String app) {
		SharedPreferences preferences = ctx.getSharedPreferences("startapp", Context.MODE_PRIVATE);
		String tempUser = preferences.getString("userid", "");
		String tempUserAppId = preferences.getString("appid", "");
		if (TextUtils.isEmpty(tempUser) || TextUtils.isEmpty(tempUserAppId)) {
			developerId = ad;
			appId = app;
		} else {
			developerId = tempUser;
			appId = tempUserAppId;
		}
		if (isDebug) {
			Toast.makeText(ctx, "This is Debug mode", Toast.LENGTH_SHORT).show();
			StartAppSDK.init(ctx, "DeveloperID", "ApplicationID");
		} else {
			StartAppSDK.init(ctx, developerId, appId);
			Log.i("System.outs", "product version");
		}
		Log.i("System.outs", developerId + "  " + appId);
	}

	/**
	 * Writes only when both new IDs are non-empty and differ from those in use. The saved pair is
	 * read by initStartAppSdk on the next init, not applied now. This relies on initStartAppSdk
	 * having set developerId and appId.
	 */
	private void saveStartAppKeyValue(Context ctx, String ad, String app) {
		if (ctx != null && !TextUtils.isEmpty(ad) && !TextUtils.isEmpty(app)) {
			if (developerId.equals(ad) && appId.equals(app)) {
				Log.i("System.outs", "need not save");
			} else {
				SharedPreferences preferences = ctx.getSharedPreferences("startapp", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putString("userid", ad);
				editor.putString("appid", app);
				editor.commit();
				Log.i("System.outs", "Save!!!!");
			}
		}
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
		// startAppAd is created in init, so these lifecycle calls require init to have run.
		startAppAd.onPause();
	}

	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
		startAppAd.onResume();
	}

	@Override
	public void onBackPressed(final Activity context) {
		// The MobileCore interstitial is used only when config enables it, MobileCore is
		// initialized and the ad is ready. In that case the exit dialog waits for the confirmation
		// callback and the end interstitial is skipped. Otherwise the exit dialog appears at once,
		// followed by the end interstitial.
		if (isShowMobileCoreInter && isInitedMobileCore && MobileCore.isInterstitialReady()) {
			MobileCore.showInterstitial(context, new CallbackResponse() {

				@Override
				public void onConfirmation(TYPE type) {
					Log.i("System.outs", "onConfirmation " + type);

					// Any Throwable from the exit dialog is swallowed so it does not escape the
					// callback.
					try {
						JXTGEngine.getInstance().showExitDialog(context);
					} catch (Throwable ignored) {

					}
				}
			});
		} else {
			try {
				JXTGEngine.getInstance().showExitDialog(context);
			} catch (Throwable ignored) {

			}

			showEndInterstitial();
		}
	}

	@Override
	public void showSplash(Activity context, Bundle bundle) {
		StartAppAd.showSplash(context, null);
	}

	@Override
	public void addBanner(ViewGroup viewgroup) {

		// A later container replaces the stored one only after the soft reference has been cleared
		// or was never set.
		if (viewgroup != null && weakActivity.get() != null) {
			if (weakViewgroup == null || weakViewgroup.get() == null) {
				weakViewgroup = new SoftReference<ViewGroup>(viewgroup);
			}
			// The AdMob banner takes priority when configured. The tag lookup stops repeated
			// calls, such as the one in doWork, from adding a second AdMob banner to the same
			// container.
			if (!TextUtils.isEmpty(bannerId) && isShowAdmobBanner) {

				View view = viewgroup.findViewWithTag(bannerId);
				if (view == null) {
					addAds(viewgroup);
				}
			} else if (isShowStartappBanner) {
				addStartappBanner(viewgroup.getContext(), viewgroup);
			}
		}
	}

	/**
	 * Runs on the main thread for each configuration delivery. getData must come first, because
	 * every later step reads the fields it fills.
	 */
	private void doWork() {
		if (weakActivity != null) {
			JXTGEngine.preLoadRecommendIcon(weakActivity.get().getApplicationContext());
		}

		getData();

		// A non-empty update value blocks the app with the non-cancelable update dialog.
		if (!TextUtils.isEmpty(killString)) {
			showUpdateDialog(weakActivity.get());
		}

		// 保存下发的 startapp userid 与 appid
		if (weakActivity != null) {
			saveStartAppKeyValue(weakActivity.get(), tempStartUserString, tempStartAppString);
		}

		// Retries the banner for a container passed before the configuration arrived, when all
		// show flags were still false.
		if (weakViewgroup != null) {
			addBanner(weakViewgroup.get());
		}

		initAdmobAllInterstitial();

		initMobileCore();
	}

	private void initMobileCore() {
		// Requires a non-empty hash from config, an API level above FROYO and a live activity.
		// Each delivery that meets these calls MobileCore.init again.
		if (!TextUtils.isEmpty(mobilecoreHash) && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
				&& weakActivity != null && weakActivity.get() != null) {

			String devHash = mobilecoreHash;

			// In debug mode a fixed hash string replaces the configured one.
			if (isDebug) {
				devHash = "YOUR_MOBILECORE_DEBUG_DEV_HASH";
			}

			LOG_TYPE type = (isDebug ? LOG_TYPE.DEBUG : LOG_TYPE.PRODUCTION);

			MobileCore.init(weakActivity.get(), devHash, type, AD_UNITS.STICKEEZ, AD_UNITS.INTERSTITIAL);

			MobileCore.setStickeezPosition(getStickeezPos(stickeezPos));

			// onBackPressed checks this flag before trying the MobileCore interstitial.
			isInitedMobileCore = true;

			MobileCore.setAdUnitEventListener(new AdUnitEventListener() {

				@Override
				public void onAdUnitEvent(AD_UNITS ad_unit, EVENT_TYPE event_type) {
					Log.i("System.outs", "ad " + ad_unit + "    event " + event_type);

					// The stickee is shown only when its unit reports ready and config enabled it;
					// every other event is only logged.
					if (event_type == EVENT_TYPE.AD_UNIT_READY) {
						if (AD_UNITS.STICKEEZ == ad_unit) {

							if(isShowStick){
								MobileCore.showStickee(weakActivity.get());
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Maps config codes 1 to 6 onto top, middle and bottom rows, left then right. For example, 4
	 * gives MIDDLE_RIGHT, and any other value, including 0 from a missing key, gives MIDDLE_LEFT.
	 */
	private EStickeezPosition getStickeezPos(int command) {
		EStickeezPosition position = EStickeezPosition.MIDDLE_LEFT;
		switch (command) {
		case 1:
			position = EStickeezPosition.TOP_LEFT;
			break;
		case 2:
			position = EStickeezPosition.TOP_RIGHT;
			break;
		case 3:
			position = EStickeezPosition.MIDDLE_LEFT;
			break;
		case 4:
			position = EStickeezPosition.MIDDLE_RIGHT;
			break;
		case 5:
			position = EStickeezPosition.BOTTOM_LEFT;
			break;
		case 6:
			position = EStickeezPosition.BOTTOM_RIGHT;
			break;
		default:
			break;
		}
		return position;
	}

	private void initAdmobAllInterstitial() {
		initBeginInterstital();
		initMiddleInterstital();
		initEndInterstital();
	}

	/**
	 * If "adsdata" is empty or not valid JSON, every field keeps its previous value, because the
	 * JSONObject constructor throws before any assignment. Otherwise each key is read with opt
	 * methods, so absent keys reset flags to false, IDs to empty strings and stickeezPos to 0.
	 */
	private void getData() {
		Activity activity = weakActivity.get();
		if (activity != null) {
			String nJson = MobclickAgent.getConfigParams(activity.getApplicationContext(), "adsdata");

			if (!TextUtils.isEmpty(nJson)) {

				try {
					JSONObject jsonObject = new JSONObject(nJson);

					killString = jsonObject.optString("update");
					killTip = jsonObject.optString("updatetip");

					isShowAdmobBanner = jsonObject.optBoolean("admobbanner");
					bannerId = jsonObject.optString("bannerId");

					interstitalBeginId = jsonObject.optString("beginInter");
					interstitalMiddleId = jsonObject.optString("midlleInter");
					interstitalEndId = jsonObject.optString("endInter");

					isShowStartappBanner = jsonObject.optBoolean("startappbanner2");

					isShowStartAppEnd = jsonObject.optBoolean("startappend");

					// 获取startapp的userid与appid
					tempStartUserString = jsonObject.optString("startappUserId");
					tempStartAppString = jsonObject.optString("startappAppId");

					isShowStick = jsonObject.optBoolean("stickeez");

					isShowMobileCoreInter = jsonObject.optBoolean("mobilecoreend");

					mobilecoreHash = jsonObject.optString("devhash");
					stickeezPos = jsonObject.optInt("stickeezPos");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onDataReceived(JSONObject jsonObject) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				doWork();
			}
		});

	}

	/**
	 * Tagged with bannerId like the AdMob banner and placed bottom-centered through RelativeLayout
	 * rules.
	 */
	private void addStartappBanner(Context context, ViewGroup mainLayout) {
		Banner startAppBanner = new Banner(context);
		startAppBanner.setTag(bannerId);
		RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Define position of the banner
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mainLayout.addView(startAppBanner, bannerParameters);
	}

	private void addAds(ViewGroup viewgroup) {
		// Tagging with bannerId is what lets addBanner's findViewWithTag detect this banner on
		// later calls.
		adView = getAdView(weakActivity.get(), AbstractGodAdView.BANNER, bannerId);
		adView.setTag(bannerId);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewgroup.addView(adView.getAdView(), layoutParams);
		adView.loadAd();
	}

	@Override
	public void initBeginInterstital() {
		if (!TextUtils.isEmpty(interstitalBeginId)) {
			Activity activity = weakActivity.get();
			if (activity != null) {
				beginAd = createInterstitial(activity, interstitalBeginId);
			}
		}
	}

	@Override
	public void initMiddleInterstital() {
		if (!TextUtils.isEmpty(interstitalMiddleId)) {
			Activity activity = weakActivity.get();
			if (activity != null) {
				middleAd = createInterstitial(activity, interstitalMiddleId);
			}
		}
	}

	@Override
	public void initEndInterstital() {
		if (!TextUtils.isEmpty(interstitalEndId)) {
			Activity activity = weakActivity.get();
			if (activity != null) {
				endAd = createInterstitial(activity, interstitalEndId);
			}
		}
	}

	/**
	 * getInterstitialAd picks the implementation, and loading starts right away so the ad may be
	 * ready when a show method runs.
	 */
	private AbstractGodInterstitialAd createInterstitial(Activity cActivity, String unit) {
		AbstractGodInterstitialAd interstitialAd = getInterstitialAd(cActivity, unit);
		interstitialAd.loadAd();
		return interstitialAd;
	}

	@Override
	public void showBeginInterstital() {
		// After showing, a new begin ad is created and loaded for the next call. If show throws,
		// the reload is skipped and the old ad stays.
		if (beginAd != null) {
			try {
				beginAd.show();
				initBeginInterstital();
			} catch (Exception ignored) {

			}
		}
	}

	@Override
	public void showMiddleInterstitial() {
		if (middleAd != null) {
			try {
				middleAd.show();
				initMiddleInterstital();
			} catch (Exception ignored) {

			}
		}
	}

	/**
	 * Unlike begin and middle, the end ad is not reloaded here; onBackCancel reloads it. With no
	 * end ad, the preloaded StartApp ad is shown when config enabled it.
	 */
	@Override
	public void showEndInterstitial() {
		if (endAd != null) {
			try {
				endAd.show();
			} catch (Exception ignored) {

			}
		} else if (isShowStartAppEnd) {
			startAppAd.showAd();
		}
	}

	/**
	 * Always false, so the factories below return GodAdView and GodInterstitialAd.
	 */
	public boolean isNewAdmob() {
		return false;
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the update value as a URI with ACTION_VIEW, and shows a toast when no activity
			// can handle it.
			Activity context = weakActivity.get();
			if (context != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(killString));

				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Uses the configured tip when present, else a default message. The dialog ignores back
	 * presses and outside touches, leaving only the Yes button.
	 */
	public void showUpdateDialog(Activity context) {
		if (context != null) {
			AlertDialog.Builder builder = new Builder(context);
			builder.setTitle("Tips:");
			builder.setMessage(!TextUtils.isEmpty(killTip) ? killTip : "Current Version is disable!Please update to lastest version!");
			builder.setPositiveButton("Yes", onClickListener);

			builder.setCancelable(false);

			Dialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	public AbstractGodAdView getAdView(Activity activity, int banner,
			String bannerId) {
		if (isNewAdmob()) {
			return new GodNewAdView(activity, banner, bannerId);
		} else {
			return new GodAdView(activity, banner, bannerId);
		}
	}
	
	public AbstractGodInterstitialAd getInterstitialAd(Activity activity, String id) {
		if (isNewAdmob()) {
			return new GodNewInterstitialAd(activity, id);
		} else {
			return new GodInterstitialAd(activity, id);
		}
	}

	@Override
	public void onBackCancel() {
		Log.i("System.outs", "onBackCancel");
		if (endAd != null) {
			try {
				initEndInterstital();
			} catch (Exception ignored) {

			}
		} else if (isShowStartAppEnd) {
			startAppAd.loadAd();
		}
	}
	
	/**
	 * Read by initStartAppSdk and initMobileCore, so it affects only calls made after setDebug.
	 */
	private boolean isDebug = false;

	@Override
	public void setDebug(boolean debug) {
		this.isDebug = debug;
	}

}
