/*
 * Static hub for the ad-wall SDK. init stores the context, gives the success callback to
 * DownLoadHandler, reads AppID, channel and version from manifest meta-data, gathers device
 * identifiers into a MeCode, creates the apk and icon folders under PATH and asks NetCenter for
 * its address. All state lives in static fields that the getters expose, so init must run before
 * showOffer, showBigAd or the machine-id calls. The machine id is kept in memory, in
 * SharedPreferences and in a properties file under PATH.
 */
package com.ellemex.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ellemex.adsdk.activity.RecommendActivity;
import com.ellemex.adsdk.activity.SdkMainActivity;
import com.ellemex.adsdk.download.DownLoadHandler;
import com.ellemex.adsdk.model.MeCode;
import com.ellemex.adsdk.network.NetCenter;

import java.io.File;

public class AdWallSdkUtil {
	private static int AppID;
	private static String channel;
	private static Context m_ctx;
	private static MeCode mecode;
	private static String version;
	/**
	 * Root folder on external storage, fixed when the class loads; the apk and icon subfolders and
	 * cache.properties sit under it.
	 */
	public static String PATH = Environment.getExternalStorageDirectory().getPath() + "/DudaoSDK/";
	private static boolean isOpen = false;
	/**
	 * Server base URL; the server.address system property overrides the built-in default, and
	 * setAddress can change it later.
	 */
	private static String address = System.getProperty("server.address", "http://203.0.113.10:8992/");
	/**
	 * -1 means not yet known; getMachineID then tries its two stores.
	 */
	private static int machine_id = -1;

	public static void init(Context ctx, AdSuccessCallback callback) {
		// The context must be set first, because getAndroidManifest and getMobileMsg both read
		// m_ctx.
		m_ctx = ctx;

		DownLoadHandler.getInstance().initCtxAndCallback(m_ctx, callback);

		getAndroidManifest();

		mecode = getMobileMsg();

		// The result of mkdirs is ignored; it also creates PATH itself when that is missing.
		new File(PATH + "apk").mkdirs();

		new File(PATH + "icon").mkdirs();

		NetCenter.getInstance().getAddress();
	}

	public static void showOffer() {
		// Does nothing until init has stored a context, or after destory has cleared it.
		if (m_ctx != null) {
			m_ctx.startActivity(new Intent(m_ctx, SdkMainActivity.class));
		}
	}

	public static void showBigAd() {
		if (m_ctx != null) {
			Intent intent = new Intent(m_ctx, RecommendActivity.class);
			m_ctx.startActivity(intent);
		}
	}

	public static void destory() {
		// With the context cleared, showOffer and showBigAd do nothing, and the preference reads
		// and writes in the machine-id methods fall back to empty reads or no-ops.
		m_ctx = null;
		DownLoadHandler.getInstance().destory();
	}

	public static boolean isOpen() {
		return isOpen;
	}

	public static void setOpen(boolean isOpen) {
		AdWallSdkUtil.isOpen = isOpen;
	}

	public static String getAddress() {
		return address;
	}

	public static void setAddress(String address) {
		AdWallSdkUtil.address = address;
	}

	public static int getAppID() {
		return AppID;
	}

	public static void setAppID(int appID) {
		AppID = appID;
	}

	public static String getChannel() {
		return channel;
	}

	public static void setChannel(String channel) {
		AdWallSdkUtil.channel = channel;
	}

	public static MeCode getMecode() {
		return mecode;
	}

	public static void setMecode(MeCode mecode) {
		AdWallSdkUtil.mecode = mecode;
	}

	private static void getAndroidManifest() {
		ApplicationInfo appInfo;
		try {
			appInfo = m_ctx.getPackageManager()
					.getApplicationInfo(m_ctx.getPackageName(),
							PackageManager.GET_META_DATA);

			// Without meta-data an empty Bundle is used, so AppID becomes 0 and channel and
			// version become null.
			Bundle bundle = appInfo.metaData != null ? appInfo.metaData : new Bundle();
			AppID = bundle.getInt("AppID");
			channel = bundle.getString("channel");
			setVersion(bundle.getString("version"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static MeCode getMobileMsg() {

		MeCode mecode = new MeCode();

		// Each identifier is read in its own try block, so a failure such as a SecurityException
		// for a missing permission leaves only that field unset.
		TelephonyManager tm = (TelephonyManager) m_ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			mecode.imsi = tm.getSubscriberId();
		} catch (Exception e) {

		}
		try {
			mecode.imei = tm.getDeviceId();
		} catch (Exception e) {
			Log.v("main", "imei error");
		}

		try {
			WifiManager wifi = (WifiManager) m_ctx
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			mecode.mac = info.getMacAddress();
		} catch (Exception e) {

		}

		try {
			mecode.androidId = Settings.Secure.getString(m_ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {

		}

		try {
			mecode.modelNum = Build.MODEL;
		} catch (Exception e) {

		}

		try {
			mecode.systemVersion = "" + Build.VERSION.SDK_INT;
		} catch (Exception e) {

		}

		return mecode;
	}

	public static int getNetState(Context context) {
		// 1000: no network, 1001: network available
		int netWorkState = NetCenter.NETWORK_UNREACHED;
		// The result stays NETWORK_UNREACHED unless a network is both available and connected; any
		// exception also keeps that value.
		try {
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cManager != null) {
				NetworkInfo currentNetSet = cManager.getActiveNetworkInfo();
				if (currentNetSet != null && currentNetSet.isAvailable()
						&& currentNetSet.isConnected()) {
					netWorkState = NetCenter.NETWORK_AVALIABLE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return netWorkState;
	}

	public static void setMachineID(int machine_id) {
		// Writes the id to three places: this static field, key machine_id in the cache
		// preferences, and cache.properties under PATH.
		AdWallSdkUtil.machine_id = machine_id;
		Common.writeInSharePreference(m_ctx, "cache", "machine_id",
				machine_id + "");
		Common.writeInSDCard(m_ctx, PATH + "cache.properties", "machine_id",
				machine_id + "");
	}

	public static int getMachineID() {
		// Lookup order is memory, then preferences, then the properties file; the first non-empty
		// string is parsed and cached. For example, a stored "42" sets machine_id to 42, and later
		// calls return it directly. If both stores are empty, -1 is returned without caching.
		if (machine_id == -1) {
			String str = Common.readFromSharePreference(m_ctx, "cache",
					"machine_id");

			if (!str.equals("")) {
				machine_id = Integer.valueOf(str);
			} else {
				str = Common.readFromSDCard(m_ctx, PATH + "cache.properties",
						"machine_id");

				if (!str.equals("")) {
					machine_id = Integer.valueOf(str);
				} else {
					return -1;
				}
			}
		}

		return machine_id;
	}

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		AdWallSdkUtil.version = version;
	}
}
