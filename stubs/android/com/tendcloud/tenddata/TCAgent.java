// Stand-in for the TalkingData analytics SDK: every call is written to logcat under the
// tag "TCAgent", with the event's label and map, and nothing is sent anywhere.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
	public static final String TAG = "TCAgent";

	public static void init(Context ctx) {
		Log.i(TAG, "init " + ctx.getPackageName());
	}

	public static void setReportUncaughtExceptions(boolean report) {
		Log.i(TAG, "setReportUncaughtExceptions " + report);
	}

	public static void onResume(Context ctx) {
		Log.i(TAG, "onResume " + ctx.getClass().getSimpleName());
	}

	public static void onPause(Context ctx) {
		Log.i(TAG, "onPause " + ctx.getClass().getSimpleName());
	}

	public static void onEvent(Context ctx, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context ctx, String eventId, String label, Map<String, ?> map) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + map);
	}
}
