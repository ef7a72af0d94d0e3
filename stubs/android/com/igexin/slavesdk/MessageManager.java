// Stand-in for the Getui push SDK: initialize only records that it was called.
package com.igexin.slavesdk;

import android.content.Context;
import android.util.Log;

public class MessageManager {
	private static MessageManager m_inst = null;

	public static MessageManager getInstance() {
		if (m_inst == null) {
			m_inst = new MessageManager();
		}
		return m_inst;
	}

	public void initialize(Context ctx) {
		Log.i("MessageManager", "initialize " + ctx.getPackageName());
	}
}
