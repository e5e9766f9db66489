package electric.screen.prank.blackmamba;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.shadows.ShadowLog;

/** Reads what the stand-ins log and finds the menu's buttons. */
final class TestSupport {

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

	static Button button(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
