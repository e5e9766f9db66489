/*
 * Shows the activity's interstitial as soon as the ad request this listener is attached to
 * finishes loading.
 */
package electric.screen.prank.blackmamba;

import com.google.android.gms.ads.AdListener;

class AdLoadCallback extends AdListener {
	final MainActivity activity;
    AdLoadCallback(MainActivity activity){
    	this.activity=activity;
    }
    @Override
    public void onAdLoaded(){
        activity.showInterstitial();
    }
}
