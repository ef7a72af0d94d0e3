/*
 * Android service that carries out download requests sent by DownLoadHandler.startDownload. For
 * ACTION_DOWNLAD_BEGIN it prepares the DudaoSDK/apk folder on external storage and checks that
 * apk_name stays inside it. It then hands the AppItem to DownloadUtils.download. Any exception
 * becomes a HANDLER_MSG_FAILED message to the handler. onStart registers the service with
 * MessageCenter for two message names, and onDestroy removes it.
 */
package com.ellemex.adsdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ellemex.adsdk.message.BaseMessage;
import com.ellemex.adsdk.message.MessageCenter;
import com.ellemex.adsdk.message.MessageListenerDelegate;
import com.ellemex.adsdk.model.AppItem;

import java.io.File;
import java.io.IOException;

public class MainService extends Service implements MessageListenerDelegate {
	public static final String ACTION_START = "com.ellemex.adsdk.download.MainService.ACTION_START";
	public static final String ACTION_DOWNLAD_BEGIN = "com.ellemex.adsdk.download.MainService.ACTION_DOWNLAD_BEGIN";
	public static final String ACTION_DOWNLAD_STOP = "com.ellemex.adsdk.download.MainService.ACTION_DOWNLAD_STOP";
	private static final String TAG = "MainService";
	public static boolean isKilled = false;

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "Service onBind");
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "Service onCreate");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "Service onStart");
		// The default onStartCommand calls onStart, so this registration runs on every start
		// request.
		MessageCenter.getInstance().registerListener(this,
					"MSG_PKMY_DOWNLOAD_APP");
		MessageCenter.getInstance().registerListener(this,
					"MSG_PKMY_ACTIVE_APP");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.v(TAG, "" + intent.getAction());
		if (intent != null) {
			// ACTION_START and ACTION_DOWNLAD_STOP do no further work here.
			if (!intent.getAction().equals(ACTION_START)) {
				if (intent.getAction().equals(ACTION_DOWNLAD_BEGIN)) {
					try {
						AppItem appItem = (AppItem)intent.getSerializableExtra("app_item");
						Log.d("Exception", appItem.apk_name + "," + appItem.download_url) ;
						File file = null;
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							file = new File(Environment.getExternalStorageDirectory()+"/DudaoSDK/apk/");
							if (!file.exists()) {
								file.mkdirs();
							}
						}
						// An apk_name such as "../x" resolves outside the folder and is refused
						// with a warning instead of downloaded.
						if (isInsideDir(file, new File(file, appItem.apk_name))) {
							DownloadUtils.download(appItem, file.getAbsolutePath());
						} else {
							Log.w(TAG, "apk name outside download folder: " + appItem.apk_name);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message failed = DownLoadHandler.getInstance().obtainMessage(DownLoadHandler.HANDLER_MSG_FAILED);
						// The forwarded extras include "app_item", which the handler needs to find
						// and replace the notification.
						failed.setData(intent.getExtras());
						DownLoadHandler.getInstance().sendMessage(failed);
					}
				} else if (intent.getAction().equals(ACTION_DOWNLAD_STOP)) {

				}
			}
		}
		// Asks the system to restart the service and redeliver the last intent if it is killed.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Same containment check as DownLoadHandler.isInsideDir: canonical paths, a trailing separator
	 * on the base, and false on IOException.
	 */
	private static boolean isInsideDir(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		Log.v(TAG, "Service onDestroy");
		MessageCenter.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onListenerExit() {

	}

	@Override
	public void getMessage(BaseMessage msg) {

	}
}
