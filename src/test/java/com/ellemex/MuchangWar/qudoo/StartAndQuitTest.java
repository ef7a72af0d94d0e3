/*
 * Checks the game's start-up and quit paths against the test server, using GameHost's helpers. The
 * first test expects start-up to take the server's address and to find the ad SDK open with a
 * positive machine id. It also expects the statistics posts to begin with initMachine, userLogin
 * and uploadInfo, the last two carrying the same machine id. The second test removes the app's
 * metadata and expects start-up to fall back to app id 0. The third starts a level, quits, and
 * expects a loss event and then an exit event that name that level.
 */
package com.ellemex.MuchangWar.qudoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ellemex.adsdk.AdWallSdkUtil;
import com.ellemex.datastatisticsdk.Global;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import payment.Payment;
import welritix.WelriTixUtil;

public class StartAndQuitTest extends GameHost {

	@Test
	public void startTalksToTheServerAndReports() throws Exception {
		startGame(null);

		assertEquals(server.address(), AdWallSdkUtil.getAddress());
		assertTrue(AdWallSdkUtil.isOpen());
		assertTrue(AdWallSdkUtil.getMachineID() > 0);
		List<JSONObject> stats = new java.util.ArrayList<JSONObject>();
		for (JSONObject request : received(mark)) {
			// Only posts with a timestamp field are kept, and the first three of them, in the
			// order received, are checked below.
			if (request.has("timestamp")) {
				stats.add(request);
			}
		}
		assertEquals(Arrays.asList("initMachine", "userLogin", "uploadInfo"),
				Arrays.asList(stats.get(0).getString("method"), stats.get(1).getString("method"), stats.get(2).getString("method")));
		assertEquals(Global.g_machine_id, stats.get(1).getString("machine_id"));
		assertEquals(Global.g_machine_id, stats.get(2).getString("machine_id"));
		assertTrue(ShadowToast.showedToast("MM计费服务不可用"));
		assertTrue(ShadowLog.getLogsForTag("TCAgent").stream().anyMatch(l -> l.msg.equals("onResume MuchangWar")));
	}

	@Test
	public void gameStartsWhenTheHostDeclaresNoMetaData() throws Exception {
		// Clearing the metadata lets the test check the fallback IDs when the host declares none.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		startGame(null);

		assertEquals("0", Global.g_app_id);
		assertEquals(0, AdWallSdkUtil.getAppID());
	}

	@Test
	public void quitFinishesAndReportsLossAndExit() throws Exception {
		startGame(null);
		// Level 3 is started so that the loss and exit events name Level_03.
		WelriTixUtil.onStart(3);

		Payment.quit();
		assertTrue(game.get().isFinishing());
		game.pause().stop().destroy();

		List<String> events = tcEvents();
		assertEquals(Arrays.asList("04_USER_LOSS Level_03", "06_USER_EXIT Level_03"), events.subList(events.size() - 2, events.size()));
	}
}
