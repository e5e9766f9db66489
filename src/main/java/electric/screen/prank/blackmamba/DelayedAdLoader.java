/*
 * Runnable that loads the start interstitial; MainActivity posts it 1.5 seconds after creation.
 */
package electric.screen.prank.blackmamba;

class DelayedAdLoader implements Runnable {
	 final MainActivity activity;
	 
	 DelayedAdLoader(MainActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.loadInterstitial("YOUR_START_AD_UNIT_ID");
	}
}
