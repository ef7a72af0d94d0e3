package com.ellemex.datastatisticsdk;

import static org.junit.Assert.assertEquals;

import com.ellemex.MuchangWar.qudoo.GameHost;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class StatisticsTest extends GameHost {

	@Test
	public void callsReachTheServerInOrderWithTheMachineId() throws Exception {
		startGame(null);
		int before = server.received().size();

		SdkManager.onEvent("openMap");
		SdkManager.onEvent("clearStage", new JSONObject().put("stage", 3));
		SdkManager.userLogin();
		SdkManager.userPay(12);
		SdkManager.uploadInfo();
		idleUntil(() -> received(before).size() == 5);

		assertEquals(Arrays.asList("openMap", "clearStage", "userLogin", "userPay", "uploadInfo"), methods(before));
		List<JSONObject> sent = received(before);
		// Index 1 is the clearStage post and index 3 the userPay post, by the order the calls were
		// made.
		assertEquals(3, sent.get(1).getInt("stage"));
		assertEquals(12, sent.get(3).getInt("amount"));
		for (JSONObject request : sent) {
			assertEquals(Global.g_machine_id, request.getString("machine_id"));
		}
	}

	@Test
	public void refusedCallIsRetriedOnceThenDropped() throws Exception {
		startGame(null);
		String machineId = Global.g_machine_id;
		int before = server.received().size();

		Global.g_machine_id = "";
		SdkManager.onEvent("first");
		SdkManager.onEvent("second");
		// Four posts: first and second each sent twice.
		idleUntil(() -> received(before).size() == 4);
		Global.g_machine_id = machineId;
		SdkManager.onEvent("third");
		idleUntil(() -> received(before).size() == 5);
		// Extra idle time after the fifth post lets any further retry show up before the list is
		// checked.
		idle(200);

		assertEquals(Arrays.asList("first", "first", "second", "second", "third"), methods(before));
	}

	@Test
	public void unreadableOrUnansweredCallIsRetriedOnceThenDropped() throws Exception {
		startGame(null);
		int before = server.received().size();
		// uploadInfo gets an empty object, lost a body that is not JSON, and gone no answer at
		// all; each post is still recorded.
		server.replyForTest("uploadInfo", "{}");
		server.replyForTest("lost", "not json");
		server.replyForTest("gone", "");
		try {
			SdkManager.uploadInfo();
			SdkManager.onEvent("lost");
			SdkManager.onEvent("gone");
			SdkManager.onEvent("after");
			idleUntil(() -> count(before, "after") == 1, 40000);
		} finally {
			// The backend is shared across tests, so uploadInfo's canned reply is removed even
			// when the wait fails.
			server.replyForTest("uploadInfo", null);
		}
		assertEquals(Arrays.asList("uploadInfo", "uploadInfo", "lost", "lost", "gone", "gone", "after"), methods(before));
	}
}
