package welritix;

import static org.junit.Assert.assertEquals;

import com.ellemex.MuchangWar.qudoo.GameHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WelriTixTest extends GameHost {

	@Test
	public void levelEventsCarryLevelTimeScoreAndStars() throws Exception {
		startGame(null);
		ShadowLog.clear();

		WelriTixUtil.onStart(7);
		WelriTixUtil.onFinish(true, 250, 3);

		// Level 7 becomes Level_07; score 250 falls in 200~299, play under five seconds in 0~5秒,
		// and 3 stars gives 3星.
		assertEquals(Arrays.asList("00_START Level_07", "01_FINISH_SUCCESS Level_07 {分数=200~299, 时间=0~5秒, 星级=3星}"), tcEvents());
	}

	@Test
	public void shopAndShareEvents() throws Exception {
		startGame(null);
		// The level starts before the log is cleared, so its START event is left out while later
		// events still carry Level_12.
		WelriTixUtil.onStart(12);
		ShadowLog.clear();

		WelriTixUtil.useTool(4);
		WelriTixUtil.onOpenShop();
		WelriTixUtil.onClickBuy(2);
		WelriTixUtil.onClickPay("3", "mm");
		WelriTixUtil.openShopFrom(5);
		WelriTixUtil.shareComplete(1);
		WelriTixUtil.shareComplete(2);
		// Share platforms map 1 to 微信好友, 2 to 微信朋友圈 and 0 to 人人网.
		WelriTixUtil.shareComplete(0);

		assertEquals(Arrays.asList("05_USE_TOOL Level_12 {Tool ID=4}", "07_OPEN_SHOP Level_12", "08_CLICK_BUY ID_2",
				"09_CLICK_PAY ID_3 {渠道=mm}", "12_OPEN_SHOP_FROM_BUTTON ButtonID_5", "13_SHARE_COMPLETE 平台:微信好友",
				"13_SHARE_COMPLETE 平台:微信朋友圈", "13_SHARE_COMPLETE 平台:人人网"), tcEvents());
	}

	@Test
	public void pausedTimeIsLeftOutOfThePlayTime() throws Exception {
		startGame(null);
		WelriTixUtil.onStart(1);
		WelriTixUtil.onPause();
		// 5.2 seconds pass while paused, yet the time stays in 0~5秒; score 99 falls in 0~99, and 0
		// stars gives no 星级 entry.
		Thread.sleep(5200);
		WelriTixUtil.onResume();
		WelriTixUtil.onFinish(false, 99, 0);

		assertEquals("02_FINISH_FAIL Level_01 {分数=0~99, 时间=0~5秒}", lastTcEvent());
	}

	@Test
	public void quitKeepsTheLevelRunningUntilExitWhileAFinishEndsIt() throws Exception {
		startGame(null);
		ShadowLog.clear();

		WelriTixUtil.onStart(2);
		// A finish of -1 is expected as a quit with its time plus a user loss, leaving Level_02
		// open until onExit; a finish of 120 instead ends the level as a failure in 100~199.
		WelriTixUtil.onFinish(-1);
		WelriTixUtil.onExit();
		WelriTixUtil.onStart(3);
		WelriTixUtil.onFinish(120);
		WelriTixUtil.onExit();

		List<String> events = tcEvents();
		assertEquals(Arrays.asList("00_START Level_02", "03_GAMING_QUIT Level_02 {时间=0~5秒}", "04_USER_LOSS Level_02",
				"06_USER_EXIT Level_02", "00_START Level_03", "02_FINISH_FAIL Level_03 {分数=100~199, 时间=0~5秒}",
				"06_USER_EXIT Level_03"), events);
	}
}
