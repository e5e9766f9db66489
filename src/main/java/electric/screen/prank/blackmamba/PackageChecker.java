/*
 * Asks the package manager for a package's info with no extra flags. Any lookup failure reported
 * as NameNotFoundException counts as not installed; other exceptions pass through to the caller.
 */
package electric.screen.prank.blackmamba;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

	// True when the package manager knows the package
	public boolean isInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
