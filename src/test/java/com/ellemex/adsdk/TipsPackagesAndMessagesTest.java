/*
 * Tests three parts of the ad SDK: TipCenter's dialogs and toast and PackageUtil's package checks,
 * launches and installs, both against a game activity from GameHost's startGame, and
 * MessageCenter's routing by message id, which uses the shared MessageCenter instance with no
 * activity. The tips test shows each dialog, reads its views through texts, and clicks a button to
 * close it. The message test records every delivery and exit into one list, so that list's order
 * shows the order of delivery.
 */
package com.ellemex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.ellemex.MuchangWar.qudoo.GameHost;
import com.ellemex.MuchangWar.qudoo.MuchangWar;
import com.ellemex.adsdk.installer.PackageUtil;
import com.ellemex.adsdk.message.BaseMessage;
import com.ellemex.adsdk.message.MessageCenter;
import com.ellemex.adsdk.message.MessageListenerDelegate;
import com.ellemex.adsdk.message.MessageWithObject;
import com.ellemex.adsdk.view.TipCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TipsPackagesAndMessagesTest extends GameHost {

	@Test
	public void tipsShowDialogsAndToasts() throws Exception {
		MuchangWar activity = startGame(null);
		TipCenter tips = TipCenter.getInstance(activity);

		tips.showAlertDialogWithOneBtn("通知", "<b>已保存</b>", "确定", 0);
		idle(0);
		Dialog one = tipDialog();
		// The one-button dialog's message is expected without its <b> tags, so its markup is
		// rendered rather than shown.
		assertEquals(Arrays.asList("通知", "已保存", "确定"), texts(one, R.id.alert_title, R.id.alert_message, R.id.alert_quit_button));
		// Clicking the quit button is expected to close the dialog.
		one.findViewById(R.id.alert_quit_button).performClick();
		assertFalse(one.isShowing());

		tips.showAlertDialogWithTwoBtn("提示", "<b>退出?</b>", "取消", "退出", 0);
		idle(0);
		Dialog two = tipDialog();
		// Unlike the one-button dialog, this message is expected to keep "<b>" and "</b>" as
		// literal text.
		assertEquals(Arrays.asList("提示", "<b>退出?</b>", "取消", "退出"), texts(two, R.id.alert_title, R.id.alert_message, R.id.alert_btn_left, R.id.alert_btn_right));
		two.findViewById(R.id.alert_btn_right).performClick();
		assertFalse(two.isShowing());

		tips.showToast("网络已连接");
		idle(0);
		assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installedPackagesAreCheckedStartedAndInstalled() throws Exception {
		MuchangWar activity = startGame(null);
		PackageInfo fishing = new PackageInfo();
		fishing.packageName = "com.example.fishing";
		fishing.versionCode = 3;
		shadowOf(app.getPackageManager()).installPackage(fishing);

		// With versionCode 3 installed, asking for 4 needs an install and asking for 3 does not; a
		// package that is not installed always needs one.
		assertTrue(PackageUtil.checkPackageNeedInstall(activity, "com.example.fishing", 4));
		assertFalse(PackageUtil.checkPackageNeedInstall(activity, "com.example.fishing", 3));
		assertTrue(PackageUtil.checkPackageNeedInstall(activity, "com.example.idioms", 1));
		// Commas on both ends make the check match a whole entry of the comma-separated list, not
		// a name that only begins with com.example.fishing.
		assertTrue(("," + PackageUtil.getPackagesString(activity) + ",").contains(",com.example.fishing,"));
		assertTrue(PackageUtil.checkPackage(activity, "com.example.fishing"));
		assertFalse(PackageUtil.checkPackage(activity, "com.example.idioms"));

		// Drops the activities that start-up began, so getNextStartedActivity sees only the
		// launches below.
		shadowOf(app).clearNextStartedActivities();
		PackageUtil.packageStart(activity, app.getPackageName());
		assertEquals(MuchangWar.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		PackageUtil.packageStart(activity, "com.example.fishing");
		// The installed PackageInfo declares no activity, and starting it is expected to launch
		// nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		File apk = new File(Environment.getExternalStorageDirectory(), "DudaoSDK/apk/fishing.apk");
		// Before the file exists under DudaoSDK/apk the install is expected to fail; once an empty
		// file is there it succeeds and starts an ACTION_VIEW intent.
		assertFalse(PackageUtil.packageInstall(activity, "fishing.apk"));
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		assertTrue(PackageUtil.packageInstall(activity, "fishing.apk"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// A name that climbs out of the apk folder is expected to return false.
		assertFalse(PackageUtil.packageInstall(activity, "../apk2/fishing.apk"));
	}

	@Test
	public void messagesReachOnlyTheSubscribersOfTheirId() {
		List<String> got = new ArrayList<String>();
		MessageListenerDelegate a = delegate("a", got);
		MessageListenerDelegate b = delegate("b", got);
		MessageCenter center = MessageCenter.getInstance();
		center.registerListener(a, "X");
		center.registerListener(a, "Y");
		center.registerListener(b, "Y");

		center.sendMessage(message("X"));
		center.sendMessage(message("Y"));
		center.removeListener(a);
		center.sendMessage(message("Y"));
		center.sendMessage(message("X"));
		center.removeListener(b);

		// Trace: X reaches a; Y reaches a then b, in registration order; removing a gives a:exit;
		// the next Y reaches only b; X then reaches no one; removing b gives b:exit.
		assertEquals(Arrays.asList("a:X", "a:Y", "b:Y", "a:exit", "b:Y", "b:exit"), got);
	}

	/**
	 * Records each delivery as "name:object" and each exit as "name:exit" in the shared list; the
	 * cast assumes every message sent is a MessageWithObject.
	 */
	private static MessageListenerDelegate delegate(String name, List<String> got) {
		return new MessageListenerDelegate() {
			public void getMessage(BaseMessage msg) {
				got.add(name + ":" + ((MessageWithObject) msg).getObject());
			}

			public void onListenerExit() {
				got.add(name + ":exit");
			}
		};
	}

	/**
	 * The id is also stored as the object, so a listener can report which id reached it through
	 * getObject.
	 */
	private static BaseMessage message(String id) {
		MessageWithObject msg = new MessageWithObject();
		msg.setMsgId(id);
		msg.setObject(id);
		return msg;
	}

	/**
	 * Each id must name a TextView in the dialog; another view type fails the cast.
	 */
	private static List<String> texts(Dialog dialog, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(((TextView) dialog.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
