package common;

import android.app.Activity;

/**
 * Keeps the game's activity for the game's later calls.
 */
public class Utils {
	private static Activity m_activity = null;

	public static void init(Activity act) {
		// Held statically; a later init replaces the earlier activity.
		m_activity = act;
	}
}
