/*
 * Contract for an ad coordinator. init sets it up with an activity and two developer IDs,
 * addBanner attaches a banner, and the lifecycle and back-key hooks forward events. The begin,
 * middle and end interstitials each have an init step that must come before their show step.
 */
package com.ralnoren.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public interface AdsManager {

	public void init(Activity context, String developerAd, String developerApp);

	/**
	 * In BMAdManager the boolean chooses whether init also shows the StartApp startup splash.
	 */
	public void init(Activity context, String developerAd, String developerApp, boolean isStartApp);
	
	public void addBanner(ViewGroup viewgroup);

	public void onPause(Context context);

	public void onResume(Context context);

	/**
	 *  back key
	 */
	public void onBackPressed(Activity context);

	/**
	 * startup splash
	 */
	public void showSplash(Activity context, Bundle savedInstanceState);
	
	public void setDebug(boolean debug);
	
	public void initBeginInterstital();

	public void showBeginInterstital();
	
	public void initMiddleInterstital();
	
	public void showMiddleInterstitial();
	
	public void initEndInterstital();
	
	/**
	 *  back key
	 */
	public void showEndInterstitial();	
}
