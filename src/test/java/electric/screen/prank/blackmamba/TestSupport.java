/*
 * The helpers share main-looper handling: press and waitFor idle the looper so posted work runs
 * before the test looks. count and logged read ShadowLog, matching the tag and the whole message
 * exactly. button, click and find search an activity's window views depth first.
 */
package electric.screen.prank.blackmamba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Reads what the stand-ins log, finds views by type and text, presses dialog buttons and waits. */
final class TestSupport {

	/**
	 * An exact equals match on the message; a tag that was never logged gives 0.
	 */
	static int count(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				n++;
			}
		}
		return n;
	}

	static boolean logged(String tag, String msg) {
		return count(tag, msg) > 0;
	}

	/** Waits up to 4 s for a background job, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 20 ms give about 4 s. The final check repeats the condition, so a timeout
		// fails the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click lets the dialog's listeners and any posted work finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Button button(Activity activity, String text) {
		// Searching from the decor view also finds views added through addContentView. It returns
		// null when nothing matches, so click then throws NullPointerException.
		return find(activity.getWindow().getDecorView(), Button.class, text);
	}

	static void click(Activity activity, String text) {
		button(activity, text).performClick();
	}

	/** The first view of the type under root, with the given text unless text is null. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		// Checks the root before its children and returns the first match. With non-null text,
		// root is cast to TextView, so text needs a TextView type such as Button.
		if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
