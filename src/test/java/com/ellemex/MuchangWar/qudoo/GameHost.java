package com.ellemex.MuchangWar.qudoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import backend.BackendServer;

import com.ellemex.adsdk.AdWallSdkUtil;
import com.ellemex.adsdk.R;
import com.unicom.dcLoader.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part: the backend stand-in, the device, and the game activity that Android creates. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	protected static BackendServer server;
	protected ActivityController<MuchangWar> game;
	protected Application app;
	protected int mark;

	@Before
	public void setUpHost() throws Exception {
		// mark records how many posts the server already had. received(mark) then gives only this
		// test's posts.
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		// Marked mounted so code that checks the storage state writes to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mark = server.received().size();
	}

	@After
	public void tearDownHost() {
		// Resets the payment answers to not-paid and cancelled, so an answer set by one test never
		// reaches the next.
		Purchase.answerOrdersForTest(Purchase.ORDER_NOT_PAID);
		Utils.answerPaymentsForTest(Utils.FLAG_CANCELLED);
	}

	/** Creates the game on a device whose SIM has this IMSI, and waits for its start-up exchanges. */
	protected MuchangWar startGame(String imsi) throws Exception {
		// A null imsi leaves the SIM without a subscriber id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		int before = server.received().size();
		game = Robolectric.buildActivity(MuchangWar.class).create().start().resume();
		// Waits until the machine id is set and exactly one uploadInfo arrived after this start.
		// idle(100) then runs work posted afterwards.
		idleUntil(() -> AdWallSdkUtil.getMachineID() != -1 && count(before, "uploadInfo") == 1);
		idle(100);
		return game.get();
	}

	protected static void idleUntil(Callable<Boolean> done) throws Exception {
		idleUntil(done, 20000);
	}

	protected static void idleUntil(Callable<Boolean> done, long timeout) throws Exception {
		// The timeout is wall-clock time. fail throws, which ends the test.
		long end = System.currentTimeMillis() + timeout;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			idle(20);
		}
	}

	protected static void idle(long ms) throws Exception {
		// The main looper runs both before and after the sleep. Work posted by background threads
		// during the sleep therefore also runs.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The posts the server received since the given count. */
	protected static List<JSONObject> received(int since) {
		List<JSONObject> all = server.received();
		// since must lie between 0 and the number of posts received.
		return all.subList(since, all.size());
	}

	protected static List<String> methods(int since) {
		List<String> methods = new ArrayList<String>();
		for (JSONObject request : received(since)) {
			methods.add(request.optString("method"));
		}
		return methods;
	}

	protected static int count(int since, String method) {
		int n = 0;
		for (String m : methods(since)) {
			n += m.equals(method) ? 1 : 0;
		}
		return n;
	}

	/** The events that the TalkingData stand-in logged. */
	protected static List<String> tcEvents() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
			// Only "onEvent " lines count, with the 8 characters of that prefix cut off.
			if (item.msg.startsWith("onEvent ")) {
				events.add(item.msg.substring(8));
			}
		}
		return events;
	}

	protected static String lastTcEvent() {
		List<String> events = tcEvents();
		// An empty string when no event was logged.
		return events.isEmpty() ? "" : events.get(events.size() - 1);
	}

	/** A GET or, with a body, a JSON POST to the server, as another client would send it. */
	protected static byte[] http(String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			// Setting doOutput and writing a body turns the GET into a POST.
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A response status of 400 or more makes getInputStream throw.
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The system's PACKAGE_ADDED for a package, delivered to the receivers that the manifest
	 * registers for it (Robolectric matches manifest receivers on their action alone, so it
	 * cannot route an intent with package: data to them itself).
	 */
	protected void packageAdded(String pkg) {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Receivers are found with a bare-action intent, then each one gets the intent carrying
		// the package data.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED))) {
			receiver.onReceive(app, added);
		}
	}

	/** The latest TipCenter dialog shown, or null. */
	protected static Dialog tipDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog. The alert_message view marks a tip dialog.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(R.id.alert_message) != null) {
				return shown.get(i);
			}
		}
		return null;
	}
}
