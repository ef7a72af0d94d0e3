package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ellemex.MuchangWar.qudoo.GameHost;
import com.unicom.dcLoader.Utils;

import mm.purchasesdk.Purchase;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends GameHost {
	private static final String MM = "46000123456789";
	private static final String UNICOM = "46001123456789";

	@Test
	public void paidMmOrderReachesGameAnalyticsAndServer() throws Exception {
		startGame(MM);
		Purchase.answerOrdersForTest(Purchase.ORDER_PAID);
		int before = server.received().size();

		Payment.buy(4, 6);
		idleUntil(() -> count(before, "userPay") == 1);

		// buy(4, 6) is expected to give item ID_004, padded to three digits, and price 6.
		assertEquals("10_PAY_SUCCESS ID_004 {价格=6, 渠道=qudoo_mm_un_dangle}", lastTcEvent());
		assertEquals(6, received(before).get(0).getInt("amount"));
	}

	@Test
	public void chinaMobilePrefixesOrderThroughMmAndOnlyCode102Pays() throws Exception {
		// Each IMSI gets a fresh game; both prefixes are expected to log an MM order with the same
		// pay code, and to fail with the order answer in effect here.
		for (String imsi : new String[] {"46002123456789", "46007123456789"}) {
			startGame(imsi);
			ShadowLog.clear();
			Payment.buy(1, 2);
			idle(50);
			assertTrue(ordered("order 30000825321106"));
			assertEquals("11_PAY_FAILED ID_001 {价格=2, 渠道=qudoo_mm_un_dangle}", lastTcEvent());
		}
		assertEquals(0, count(mark, "userPay"));
	}

	@Test
	public void unicomFlagsDecidePaidFailedOrCancelled() throws Exception {
		startGame(UNICOM);
		int before = server.received().size();
		// Each row is the flag Unicom answers, the toast expected and the event expected; flag 7
		// is expected to show no toast at all.
		String[][] cases = {{"1", "成功", "10_PAY_SUCCESS"}, {"9", "支付成功", "10_PAY_SUCCESS"}, {"15", "支付成功", "10_PAY_SUCCESS"},
				{"2", "支付失败", "11_PAY_FAILED"}, {"3", "支付取消", "11_PAY_FAILED"}, {"7", null, "11_PAY_FAILED"}};
		for (String[] c : cases) {
			// Clears toasts so the flag-7 row reads null instead of the row before's toast.
			ShadowToast.reset();
			Utils.answerPaymentsForTest(Integer.parseInt(c[0]));
			Payment.buy(9, 10);
			idle(20);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(c[2] + " ID_009 {价格=10, 渠道=qudoo_mm_un_dangle}", lastTcEvent());
		}
		// Three rows pay (flags 1, 9 and 15), so three userPay posts are awaited.
		idleUntil(() -> count(before, "userPay") == 3);
	}

	@Test
	public void otherCarrierOrdersThroughMmWithOneResult() throws Exception {
		startGame("46003123456789");
		ShadowLog.clear();
		Payment.buy(2, 4);
		idle(20);
		assertTrue(ordered("order 30000825321107"));
		// Exactly one event is expected, and it is a failure.
		assertEquals(Arrays.asList("11_PAY_FAILED ID_002 {价格=4, 渠道=qudoo_mm_un_dangle}"), tcEvents());
	}

	@Test
	public void airplaneModeOrNoSimFailsWithoutOrdering() throws Exception {
		startGame(MM);
		ShadowLog.clear();
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		Payment.buy(5, 8);
		// Airplane mode is off again before the second buy, so that failure rests on the absent
		// SIM alone.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		Payment.buy(5, 8);
		idle(20);

		assertEquals(2, tcEvents().stream().filter(e -> e.startsWith("11_PAY_FAILED ID_005")).count());
		// Neither buy may log any MM order.
		assertTrue(!ordered("order"));
	}

	private static boolean ordered(String text) {
		return ShadowLog.getLogsForTag("Purchase").stream().anyMatch(l -> l.msg.startsWith(text));
	}
}
