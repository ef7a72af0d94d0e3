// Stand-in for China Mobile MM billing: there is no billing service here, so init answers
// INIT_NO_SERVICE and every order answers ORDER_NOT_PAID. Only a test's own call to
// answerOrdersForTest may make orders answer another code, such as ORDER_PAID.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_NO_SERVICE = 1;
	public static final int ORDER_NOT_PAID = 2;
	public static final int ORDER_PAID = 102;

	private static Purchase m_inst = null;
	private static int m_order_code = ORDER_NOT_PAID;
	private String m_app_id;

	public static Purchase getInstance() {
		if (m_inst == null) {
			m_inst = new Purchase();
		}
		return m_inst;
	}

	public static void answerOrdersForTest(int code) {
		m_order_code = code;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_NO_SERVICE:
			return "MM计费服务不可用";
		case ORDER_NOT_PAID:
			return "订购未完成";
		case ORDER_PAID:
			return "订购成功";
		default:
			return "未知结果 " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		// appKey is dropped in this stub; the real MM SDK needs it along with appId.
		m_app_id = appId;
	}

	public void init(Context ctx, OnPurchaseListener listener) {
		Log.i("Purchase", "init " + m_app_id);
		listener.onInitFinish(INIT_NO_SERVICE);
	}

	public void order(Context ctx, String payCode, OnPurchaseListener listener) {
		Log.i("Purchase", "order " + payCode + " -> " + m_order_code);
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		listener.onBillingFinish(m_order_code, result);
	}
}
