package com.ironsource.mobilcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE;
import com.ironsource.mobilcore.CallbackResponse.TYPE;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the MobileCore SDK (not the real SDK): no ad service is reached. init loads the
 * units it names, and on the main thread marks each ready and reports it to the listener;
 * showing logs it, and the shown interstitial is confirmed at once.
 */
public class MobileCore {
	public enum AD_UNITS {
		STICKEEZ, INTERSTITIAL
	}

	public enum EStickeezPosition {
		TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	public enum LOG_TYPE {
		DEBUG, PRODUCTION
	}

	private static final Set<AD_UNITS> ready = EnumSet.noneOf(AD_UNITS.class);
	private static AdUnitEventListener listener;
	private static EStickeezPosition position = EStickeezPosition.MIDDLE_LEFT;

	public static void init(Activity activity, String devHash, LOG_TYPE logType, final AD_UNITS... units) {
		Log.i("MobileCore", "init " + devHash + " " + logType);
		ready.clear();
		// Every named unit turns ready one main-thread turn later; the real SDK first has to fetch
		// the ads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AD_UNITS unit : units) {
					ready.add(unit);
					if (listener != null) {
						listener.onAdUnitEvent(unit, EVENT_TYPE.AD_UNIT_READY);
					}
				}
			}
		});
	}

	public static void setStickeezPosition(EStickeezPosition stickeezPosition) {
		position = stickeezPosition;
	}

	public static void setAdUnitEventListener(AdUnitEventListener adUnitEventListener) {
		listener = adUnitEventListener;
	}

	public static boolean isInterstitialReady() {
		return ready.contains(AD_UNITS.INTERSTITIAL);
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		Log.i("MobileCore", "showInterstitial");
		ready.remove(AD_UNITS.INTERSTITIAL);
		// Reported closed at once with nothing shown; the real SDK calls back after the user
		// closes the ad.
		callback.onConfirmation(TYPE.INTERSTITIAL_CLOSED);
	}

	public static void showStickee(Activity activity) {
		Log.i("MobileCore", "showStickee " + position);
	}
}
