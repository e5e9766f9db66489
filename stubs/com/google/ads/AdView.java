package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the old AdMob SDK (not the real SDK): the banner is a plain labelled strip of the
 * size's height; loading only logs the request, no ad service is reached.
 */
public class AdView extends TextView {
	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setText("AdMob banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 220, 120));
		setMinHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
		// Only logs; the real AdView requests an ad and shows it in the banner.
		Log.i("AdView", "loadAd " + adUnitId + " test devices " + request.testDevices.size());
	}
}
