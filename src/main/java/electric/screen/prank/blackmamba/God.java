/*
 * MainActivity with an ads manager added. The manager is initialised before MainActivity.onCreate
 * builds the screen, and it gets resume and pause events after the base handling.
 */
package electric.screen.prank.blackmamba;

import android.os.Bundle;

import com.ralnoren.ads.AdsManager;
import com.ralnoren.ads.BMAdManager;

/**
 * Main activity with the ads manager hooked into its lifecycle.
 */
public class God extends MainActivity{
    AdsManager adsManager = new BMAdManager();
    private static final String godDebug = "goddebug";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Debug switch for the ads manager; this marker does not contain "debug", so it stays off
        if ("goddebu".contains("debug")) {
            adsManager.setDebug(true);
        }
        adsManager.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        super.onCreate(savedInstanceState);
    }

    // Forward lifecycle events to the ads manager
    @Override
    public void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        adsManager.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the ads manager; MainActivity's menu-panel handling is not
        // called.
        adsManager.onBackPressed(this);
    }
}
