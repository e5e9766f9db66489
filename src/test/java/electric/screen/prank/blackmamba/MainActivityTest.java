/*
 * Tests the colour picker and the menu panel, driving buttons by their text through TestSupport
 * and reading analytics events from the MobclickAgent log. The picker is the latest AlertDialog.
 * Its SeekBar sets a hue, and only the positive button applies that hue to the shared
 * TouchSurfaceView.bolt.
 */
package electric.screen.prank.blackmamba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.ralnoren.jxtg.JXTGEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Asserts that the picker is open, moves the first SeekBar in its window to the given hue in
	 * degrees, and returns the dialog so a button can be pressed.
	 */
	private static AlertDialog pickHue(int hue) {
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		TestSupport.find(picker.getWindow().getDecorView(), SeekBar.class, null).setProgress(hue);
		return picker;
	}

	@Test
	public void menuKeyPicksTheBoltColourAndCancelKeepsIt() {
		God god = Robolectric.buildActivity(God.class).setup().get();
		// bolt is static and shared across activities, so its colour is read before any pick.
		int before = TouchSurfaceView.bolt.getColor();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);

		god.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		// Cancel leaves the colour unchanged and random colouring on.
		TestSupport.press(pickHue(120), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(before, TouchSurfaceView.bolt.getColor());
		assertTrue(TouchSurfaceView.bolt.randomColor);

		god.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		// OK applies hue 120 to within 1 degree and keeps the old alpha. For example, a colour at
		// full alpha keeps full alpha. It also turns random colouring off.
		TestSupport.press(pickHue(120), DialogInterface.BUTTON_POSITIVE);
		float[] hsv = new float[3];
		Color.colorToHSV(TouchSurfaceView.bolt.getColor(), hsv);
		assertEquals(120, hsv[0], 1);
		assertEquals(Color.alpha(before), Color.alpha(TouchSurfaceView.bolt.getColor()));
		assertFalse(TouchSurfaceView.bolt.randomColor);
	}

	@Test
	public void menuPanelButtonsReportTheirEvents() {
		God god = Robolectric.buildActivity(God.class).setup().get();

		// Menu opens the panel and logs a_show. Colour then hides the panel, logs a_change and
		// opens the picker.
		TestSupport.click(god, "Menu");
		assertTrue(TestSupport.logged("MobclickAgent", "onEvent a_show"));
		assertTrue(TestSupport.button(god, "Colour").isShown());

		TestSupport.click(god, "Colour");
		assertTrue(TestSupport.logged("MobclickAgent", "onEvent a_change"));
		assertFalse(TestSupport.button(god, "Colour").isShown());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		TestSupport.click(god, "Menu");
		TestSupport.click(god, "Rate");
		assertTrue(TestSupport.logged("MobclickAgent", "onEvent a_rate"));
		// Rate opens the store page of this app's own package.
		assertEquals("market://details?id=com.ralnoren", shadowOf(god).getNextStartedActivity().getDataString());

		TestSupport.click(god, "Menu");
		TestSupport.click(god, "More");
		assertTrue(TestSupport.logged("MobclickAgent", "onEvent a_ad"));
		// With no "recommend" config stored, More opens JXTGEngine.defaultString.
		assertEquals(JXTGEngine.defaultString, shadowOf(god).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesThePanelThenExitsLikeExit() {
		// The first Back only hides the open panel. The second Back finishes the activity and logs
		// a_exit once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.click(main, "Menu");
		main.onBackPressed();
		assertFalse(TestSupport.button(main, "Exit").isShown());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(1, TestSupport.count("MobclickAgent", "onEvent a_exit"));

		// On a second activity the Exit button gives the same result. The log is kept across both
		// activities within the test, so the count reaches 2.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.click(other, "Menu");
		TestSupport.click(other, "Exit");
		assertTrue(other.isFinishing());
		assertEquals(2, TestSupport.count("MobclickAgent", "onEvent a_exit"));
	}
}
