/*
 * Drives the offer wall, the recommended-app ad, apk downloads, install rewards, machine id
 * storage and the image center against the test server, on top of GameHost. Most tests open the
 * wall with openOfferWall and then tap a row's download button. That tap records a download
 * service start, which runDownloadService then runs by hand. Each row has its own notification id,
 * and the notification's title shows how the download ended. installerOpenedBy replays a tap on
 * that notification. closeOfferWall destroys whichever of the two activities a test created.
 */
package com.ellemex.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellemex.MuchangWar.qudoo.GameHost;
import com.ellemex.MuchangWar.qudoo.MuchangWar;
import com.ellemex.adsdk.activity.RecommendActivity;
import com.ellemex.adsdk.activity.SdkMainActivity;
import com.ellemex.adsdk.download.MainService;
import com.ellemex.adsdk.image.DDImageCenter;
import com.ellemex.adsdk.image.ImageLoaderHandler;
import com.ellemex.adsdk.installer.AppInstallerActivity;
import com.ellemex.adsdk.model.AppItem;
import com.ellemex.adsdk.view.AppFlipper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OfferWallTest extends GameHost {
	/**
	 * Set by openOfferWall or by a test. closeOfferWall destroys it, and the ad activity below,
	 * only when set.
	 */
	private ActivityController<SdkMainActivity> wall;
	private ActivityController<RecommendActivity> ad;

	@After
	public void closeOfferWall() {
		if (wall != null) {
			wall.pause().stop().destroy();
		}
		if (ad != null) {
			ad.pause().stop().destroy();
		}
	}

	@Test
	public void offerWallShowsTheServersAppsIconsAndAds() throws Exception {
		ListView list = openOfferWall();

		// The notification ids seen below follow the row: 101 for row 0, 102 for row 1 and 105 for
		// row 4.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("欢乐消消乐", text(row, R.id.tv_app_name));
		assertEquals("1.2.0", text(row, R.id.tv_app_info));
		assertEquals("三个相同的水果连成一线就能消除，轻松休闲。", text(row, R.id.tv_app_introduce));
		ImageView icon = (ImageView) row.findViewById(R.id.img_app_icon);
		// The icon shows the default image first. The wait ends when the downloaded bitmap, 48
		// pixels wide, replaces it.
		idleUntil(() -> bitmap(icon) != DDImageCenter.getInstance().getDefaultImage() && bitmap(icon).getWidth() == 48);
		View header = wall.get().findViewById(R.id.app_scroll_header);
		idleUntil(() -> "欢乐消消乐".equals(text(header, R.id.tv_flipper_name)));
		assertEquals(View.VISIBLE, header.findViewById(R.id.btn_flipper_download).getVisibility());
		// the timer flips forward with the in-animation last set, whose end moves the caption (the
		// host runs no animations): after a fling back it must be the forward one again
		ViewFlipper pages = (ViewFlipper) header.findViewById(R.id.view_flipper);
		AppFlipper flipper = (AppFlipper) header;
		// The first fling moves the finger from x 100 to x 10, and the second from x 10 back to x
		// 100. The in-animation left by the first is the one both must end on.
		flipper.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0), 0, 0);
		Animation forward = pages.getInAnimation();
		flipper.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0), 0, 0);
		assertSame(forward, pages.getInAnimation());

		wall.get().findViewById(R.id.my_return_button).performClick();
		assertTrue(wall.get().isFinishing());
	}

	@Test
	public void downloadShowsProgressSavesTheApkAndOpensTheInstaller() throws Exception {
		ListView list = openOfferWall();
		list.getChildAt(1).findViewById(R.id.btn_download).performClick();
		// idle(0) runs the main looper, so the work the click posted, including the start
		// notification, happens before the checks.
		idle(0);
		assertEquals("开始下载", notification(102).tickerText.toString());

		// The service start is only recorded, so the test builds the service and runs its start
		// command itself.
		runDownloadService();
		idleUntil(() -> "下载完成".equals(title(notification(102))));
		File apk = apk("farmstory.apk");
		// 24 × 1024 bytes is the whole file as the server sends it. The position file must be gone
		// once a download completes.
		assertEquals(24 * 1024, apk.length());
		assertFalse(new File(apk.getPath() + ".position").exists());

		Intent install = installerOpenedBy(102);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		// A second download from another row gets its own notification. The first notification's
		// installer must still point at the first apk.
		list.getChildAt(0).findViewById(R.id.btn_download).performClick();
		idle(0);
		runDownloadService();
		idleUntil(() -> "下载完成".equals(title(notification(101))));
		assertEquals(Uri.fromFile(apk("happymatch.apk")), installerOpenedBy(101).getData());
		assertEquals(Uri.fromFile(apk), installerOpenedBy(102).getData());
	}

	@Test
	public void installingADownloadedAppRewardsTheGame() throws Exception {
		ListView list = openOfferWall();
		list.getChildAt(3).findViewById(R.id.btn_download).performClick();
		idle(0);
		// Clearing the recorded starts means the next started activity checked below can only come
		// from the install.
		shadowOf(app).clearNextStartedActivities();

		// packageAdded hands the PACKAGE_ADDED broadcast to the manifest receivers, which should
		// lead to the reward dialog and a start of the game activity.
		packageAdded("com.example.idioms");
		idleUntil(() -> tipDialog() != null);

		assertEquals("恭喜您获得了两个导弹", text(tipDialog(), R.id.alert_message));
		assertEquals(MuchangWar.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recommendedAppShowsBigAndDownloadsOnTap() throws Exception {
		startGame(null);
		AdWallSdkUtil.showBigAd();
		// showBigAd only records an activity start, so the test builds RecommendActivity from that
		// recorded intent.
		ad = Robolectric.buildActivity(RecommendActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ImageView image = (ImageView) ad.get().findViewById(R.id.ad_image);
		// The wait ends once a bitmap 280 pixels wide is shown in the ad image.
		idleUntil(() -> bitmap(image) != null && bitmap(image).getWidth() == 280);

		// Tapping the image starts the download service, and the started service's app_item extra
		// must name the recommended package.
		image.performClick();
		idle(0);
		assertEquals("com.example.fishing", ((AppItem) shadowOf(app).getNextStartedService().getSerializableExtra("app_item")).package_name);
		ad.get().findViewById(R.id.ad_close).performClick();
		assertTrue(ad.get().isFinishing());
	}

	@Test
	public void machineIdIsKeptAndNotAskedForAgain() throws Exception {
		// -1 is the unset value that startGame waits to see replaced.
		AdWallSdkUtil.setMachineID(-1);
		startGame(null);
		String id = AdWallSdkUtil.getMachineID() + "";
		assertEquals(id, app.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("machine_id", ""));
		// The id is expected in both local stores: the cache shared preferences and the
		// cache.properties file under the SDK path.
		assertEquals(id, Common.readFromSDCard(app, AdWallSdkUtil.PATH + "cache.properties", "machine_id"));
		int before = server.received().size();

		startGame(null);
		// With the id kept, a second start must send only getAddress and isOpen among the ad
		// requests, with no initMachine.
		assertEquals(Arrays.asList("getAddress", "isOpen"), adMethods(before));

		AdWallSdkUtil.setMachineID(-1);
		app.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().clear().commit();
		// Clearing the preferences and rewriting the file without machine_id removes both local
		// copies. The test still expects the same id to come back.
		Files.write(new File(AdWallSdkUtil.PATH + "cache.properties").toPath(), "other=1\n".getBytes());
		startGame(null);
		assertEquals(id, AdWallSdkUtil.getMachineID() + "");
	}

	@Test
	public void noNetworkGivesAToastAndNoRequest() throws Exception {
		startGame(null);
		// A null active network makes the device look offline to the SDK.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = server.received().size();

		AdWallSdkUtil.showOffer();
		wall = Robolectric.buildActivity(SdkMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		idle(200);

		assertTrue(ShadowToast.showedToast("无法连接网络，请检查网络设置后重试"));
		assertEquals(0, received(before).size());
		View header = wall.get().findViewById(R.id.app_scroll_header);
		// With no data loaded, the flipper header must not take a touch.
		assertFalse(header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	@Test
	public void inactiveActivationGivesNoReward() throws Exception {
		ListView list = openOfferWall();
		// An activateApp for this machine and package is sent before the install. The activation
		// the install triggers is therefore not the first, and the test expects no reward for it.
		JSONObject earlier = new JSONObject().put("ctrl", "AdSDK").put("method", "activateApp")
				.put("machine_id", AdWallSdkUtil.getMachineID()).put("package", "com.example.speedracer");
		http(server.address(), earlier);
		list.getChildAt(2).findViewById(R.id.btn_download).performClick();
		idle(0);
		shadowOf(app).clearNextStartedActivities();
		int before = server.received().size();

		packageAdded("com.example.speedracer");
		idleUntil(() -> count(before, "activateApp") == 1);
		// The extra idle gives any reward dialog or activity start time to show up before the null
		// checks.
		idle(200);

		assertNull(tipDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void interruptedDownloadResumesFromItsPositionFile() throws Exception {
		ListView list = openOfferWall();
		File apk = apk("starrun.apk");
		apk.getParentFile().mkdirs();
		// 1000 zero bytes on disk with a saved position of 1000 set up a download cut off after
		// 1000 bytes.
		Files.write(apk.toPath(), new byte[1000]);
		FileWriter position = new FileWriter(apk.getPath() + ".position");
		position.write("1000");
		position.close();

		list.getChildAt(4).findViewById(R.id.btn_download).performClick();
		idle(0);
		runDownloadService();
		idleUntil(() -> "下载完成".equals(title(notification(105))));

		byte[] whole = http(server.address() + "files/apk/starrun.apk", null);
		byte[] got = Files.readAllBytes(apk.toPath());
		assertEquals(whole.length, got.length);
		// The first 1000 bytes must still be zeros, which shows they were kept and not fetched
		// again. The rest must match the server's file from byte 1000 on.
		assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(got, 1000, got.length));
		assertFalse(new File(apk.getPath() + ".position").exists());
	}

	@Test
	public void failedDownloadShowsTheFailureNotification() throws Exception {
		ListView list = openOfferWall();
		((AppItem) list.getAdapter().getItem(0)).download_url = server.address() + "files/apk/missing.apk";

		// The row's item now points at an apk the server does not have, so the download must end
		// in the failure notification.
		list.getChildAt(0).findViewById(R.id.btn_download).performClick();
		idle(0);
		runDownloadService();

		idleUntil(() -> "下载失败".equals(title(notification(101))));
		// In downloadFile, a status other than 200 or 206 throws before the output file is opened,
		// so no apk is created.
		assertFalse(apk("happymatch.apk").exists());
	}

	@Test
	public void wholeApkGoesStraightToTheInstaller() throws Exception {
		ListView list = openOfferWall();
		File apk = apk("happymatch.apk");
		apk.getParentFile().mkdirs();
		// An apk already on disk under the item's name goes straight to the installer, with no
		// service start and no notification. The 100-byte size is enough for this.
		Files.write(apk.toPath(), new byte[100]);
		shadowOf(app).clearNextStartedActivities();

		list.getChildAt(0).findViewById(R.id.btn_download).performClick();
		idle(0);

		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(notification(101));
	}

	@Test
	public void imagesComeFromMemoryOrFileElseLoadInTheBackground() throws Exception {
		startGame(null);
		DDImageCenter center = DDImageCenter.getInstance();
		ImageLoaderHandler loader = ImageLoaderHandler.getInstance();
		File root = new File(Environment.getExternalStorageDirectory(), "DudaoSDK/icon");
		center.setImageRootFolder(root.getPath());
		Files.write(new File(root, "on_disk").toPath(), http(server.address() + "files/icon/104.png", null));
		// With no URL, the bitmap can only come from the file on disk.
		assertNotNull(center.getImage(loader, "on_disk", "icon", null));

		ImageView view = new ImageView(app);
		// Binding the view under folder/name lets the loader handler show the downloaded bitmap in
		// it.
		loader.getImageViewMap().addImageViewValues("icon/fresh", view);
		// A miss with a URL returns null at once and starts the background download.
		assertNull(center.getImage(loader, "fresh", "icon", server.address() + "files/icon/103.png"));
		assertNull(view.getDrawable());
		idleUntil(() -> view.getDrawable() != null);
		// With the file deleted, a hit with no URL shows the bitmap now comes from memory.
		assertTrue(new File(root, "fresh").delete());
		assertNotNull(center.getImage(loader, "fresh", "icon", null));

		// The server has no 999.png, so the download fails. Afterwards nothing is cached, and a
		// call without a URL still misses.
		assertNull(center.getImage(loader, "gone", "icon", server.address() + "files/icon/999.png"));
		idle(300);
		assertNull(center.getImage(loader, "gone", "icon", null));
	}

	/**
	 * Starts the game and builds the wall from the intent that showOffer records. It then waits
	 * for the list's adapter and lays out the rows so that getChildAt returns them.
	 */
	private ListView openOfferWall() throws Exception {
		startGame(null);
		AdWallSdkUtil.showOffer();
		wall = Robolectric.buildActivity(SdkMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ListView list = (ListView) wall.get().findViewById(R.id.app_listview);
		idleUntil(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Checks that the recorded service start is a download begin, then creates the service and
	 * runs its start command with that intent.
	 */
	private void runDownloadService() {
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.ACTION_DOWNLAD_BEGIN, start.getAction());
		Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
	}

	/** Taps a notification and returns what the installer activity that it opens starts. */
	private Intent installerOpenedBy(int id) {
		// The notification's saved intent opens AppInstallerActivity, which passes the apk name to
		// packageInstall. The activity that this starts is what the helper returns.
		Robolectric.buildActivity(AppInstallerActivity.class, shadowOf(notification(id).contentIntent).getSavedIntent()).create();
		return shadowOf(app).getNextStartedActivity();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/**
	 * Reads the title from the notification's extras, or returns null when it has none.
	 */
	private static String title(Notification n) {
		CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
		return title == null ? null : title.toString();
	}

	/**
	 * The directory on external storage where the tests expect downloaded apks.
	 */
	private static File apk(String name) {
		return new File(Environment.getExternalStorageDirectory(), "DudaoSDK/apk/" + name);
	}

	/**
	 * Takes either a dialog or a view, so tipDialog results and list rows share one helper.
	 */
	private static String text(Object parent, int id) {
		View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Null when the view has no drawable, or one that is not a bitmap.
	 */
	private static Bitmap bitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/**
	 * Keeps only requests with a version field, which the tests treat as the ad SDK's own.
	 */
	private java.util.List<String> adMethods(int since) {
		java.util.List<String> methods = new java.util.ArrayList<String>();
		for (JSONObject request : received(since)) {
			if (request.has("version")) {
				methods.add(request.optString("method"));
			}
		}
		return methods;
	}
}
