/*
 * Launches God and checks its first state. The touch surface is the container's first child, the
 * Menu button is present, StartApp starts with the built-in ids and a_start is counted once. The
 * start interstitial is not shown at setup but only after the main looper is idled for 1.5 s, so
 * it is posted with a delay of at most that long.
 */
package electric.screen.prank.blackmamba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.ralnoren.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodLaunchTest {

	@Test
	public void launchShowsSurfaceAndMenuAndShowsStartInterstitialAfterDelay() {
		God god = Robolectric.buildActivity(God.class).setup().get();

		RelativeLayout container = god.findViewById(R.id.container);
		assertTrue(container.getChildAt(0) instanceof TouchSurfaceView);
		assertNotNull(TestSupport.button(god, "Menu"));
		assertTrue(TestSupport.logged("StartAppSDK", "init YOUR_DEVELOPER_ID YOUR_APP_ID"));
		assertEquals(1, TestSupport.count("MobclickAgent", "onEvent a_start"));
		assertFalse(TestSupport.logged("InterstitialAd", "show YOUR_START_AD_UNIT_ID"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertTrue(TestSupport.logged("InterstitialAd", "show YOUR_START_AD_UNIT_ID"));
	}
}
