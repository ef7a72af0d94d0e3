// Stand-in for China Unicom's billing SDK: there is no billing service here, so every
// payment answers FLAG_CANCELLED. Only a test's own call to answerPaymentsForTest may make
// payments answer another flag, such as 9 (paid).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	public static final int FLAG_CANCELLED = 3;

	private static Utils m_inst = null;
	private static int m_pay_flag = FLAG_CANCELLED;
	private int m_order = 0;

	public interface UnipayPayResultListener {
		void PayResult(String orderId, int flag, String msg);
	}

	public static Utils getInstances() {
		if (m_inst == null) {
			m_inst = new Utils();
		}
		return m_inst;
	}

	public static void answerPaymentsForTest(int flag) {
		m_pay_flag = flag;
	}

	public void initSDK(Context ctx, int mode) {
		Log.i("Unipay", "initSDK " + mode);
	}

	public void pay(Context ctx, String payCode, UnipayPayResultListener listener) {
		m_order++;
		Log.i("Unipay", "pay " + payCode + " -> " + m_pay_flag);
		// The listener is called before pay returns; the real Unicom SDK answers after its own pay
		// screen.
		listener.PayResult("order" + m_order, m_pay_flag, m_pay_flag == FLAG_CANCELLED ? "用户取消" : "flag " + m_pay_flag);
	}
}
