/*
 * Runs on the main thread and coordinates app downloads. It shows a progress notification for each
 * package and reports finished installs. A BEGIN message starts a download through MainService
 * unless one is already shown. Later DOWNLOAD, FINISH and FAILED messages update or replace that
 * notification. DOWNLOAD_COMPLETE reports activation through NetCenter, and ACTIVE_APP ends
 * tracking and calls the success callback when arg1 is 1. initCtxAndCallback must run before
 * messages arrive, because every message is dropped while the context is null.
 */
package com.ellemex.adsdk.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ellemex.adsdk.AdSuccessCallback;
import com.ellemex.adsdk.AdWallSdkUtil;
import com.ellemex.adsdk.R;
import com.ellemex.adsdk.installer.AppInstallerActivity;
import com.ellemex.adsdk.installer.PackageUtil;
import com.ellemex.adsdk.model.AppItem;
import com.ellemex.adsdk.network.NetCenter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DownLoadHandler extends Handler {
  /**
   * Message.what codes. DOWNLOAD, FAILED, FINISH and BEGIN carry an AppItem under "app_item" in
   * the data bundle, while DOWNLOAD_COMPLETE and ACTIVE_APP carry a package name in obj.
   */
  public static final int HANDLER_MSG_DOWNLOAD = 1;
  public static final int HANDLER_MSG_STOP = 2;
  public static final int HANDLER_MSG_FINISH = 3;
  public static final int HANDLER_MSG_FAILED = -1;
  public static final int HANDLER_MSG_BEGIN = 4;
  public static final int HANDLER_MSG_DOWNLOAD_COMPLETE = 5;
  public static final int HANDLER_MSG_ACTIVE_APP = 6;

  private static DownLoadHandler m_inst = null;

  /**
   * Both maps are keyed by package name. A notify entry marks a download in progress, and an item
   * entry lives from startDownload until ACTIVE_APP.
   */
  private Map<String, AppItem> m_download_obj_map = new HashMap<String, AppItem>();
  private Map<String, Notification> m_notify_map = new HashMap<String, Notification>();
  private Context m_ctx = null;

  private AdSuccessCallback m_callback;

  /**
   * Lazily creates the one instance. The constructor binds it to the main looper, so handleMessage
   * runs on the UI thread whichever thread sends.
   */
  public static DownLoadHandler getInstance() {
    if (m_inst == null) {
      m_inst = new DownLoadHandler();
    }
    return m_inst;
  }
  DownLoadHandler() {
    super(Looper.getMainLooper());
  }

  public void initCtxAndCallback(Context ctx, AdSuccessCallback callback) {
    m_callback = callback;
    m_ctx = ctx;
  }

  public void destory() {
    m_ctx = null;
  }

  @Override
  public void handleMessage(Message msg) {
    AppItem app;
    Log.d("Exception", "msg = " + msg.what);
    // Messages sent after destory, or before initCtxAndCallback, are dropped here.
    if (m_ctx == null) {
      Log.d("Exception", "context == null");
      return;
    }

    switch (msg.what) {
    case HANDLER_MSG_DOWNLOAD:
      Log.d("Exception", "down");
      AppItem app_item = (AppItem) (msg.getData().getSerializable("app_item"));
      Log.d("Exception", "app_item" + app_item.package_name);
      if (m_notify_map.containsKey(app_item.package_name)) {
        Notification nfy = m_notify_map.get(app_item.package_name);

        // The fraction is truncated to a whole percent, so 0.456 becomes 45. At 100 or more the
        // bar is left alone for FINISH to replace.
        int rate = (int) (app_item.download_percent * 100.0);
        if (rate < 100) {
          RemoteViews contentView = nfy.contentView;
          contentView.setTextViewText(R.id.rate, rate + "%");
          contentView.setProgressBar(R.id.progress, 100, rate, false);
          NotificationManager mNotificationManager = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
          // Posting under app_id replaces the notification startNotify created instead of adding a
          // new one.
          mNotificationManager.notify(app_item.app_id, nfy);
        }
      }
      break;
    case HANDLER_MSG_FAILED:
      app = (AppItem) msg.getData().getSerializable("app_item");
      if (m_notify_map.containsKey(app.package_name)) {
        Log.d("Exception", "gone");
        Notification nfy = m_notify_map.get(app.package_name);
        // Assigning the flags replaces ONGOING_EVENT, so the user can dismiss the failure entry.
        // The custom progress layout is dropped before setLatestEventInfo sets the plain text.
        nfy.flags = Notification.FLAG_AUTO_CANCEL;
        nfy.contentView = null;
        Log.d("Exception", "gone");
        nfy.setLatestEventInfo(m_ctx, "下载失败", "失败了>_<", null);
        Log.d("Exception", "gone");
        // Removing the entry makes later progress messages for this package be ignored and lets a
        // new BEGIN start it again.
        m_notify_map.remove(app.package_name);
        NotificationManager mNotificationManager = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(app.app_id, nfy);
      }
      break;
    case HANDLER_MSG_FINISH:
      app = (AppItem) msg.getData().getSerializable("app_item");
      if (m_notify_map.containsKey(app.package_name)) {
        Log.d("Exception", "gone");
        Notification nfy = m_notify_map.get(app.package_name);
        nfy.flags = Notification.FLAG_AUTO_CANCEL;
        nfy.contentView = null;
        Log.d("Exception", "gone");
        Intent completingIntent = new Intent(m_ctx, AppInstallerActivity.class);
        completingIntent.putExtra("app_item", app);
        Log.d("Exception", "gone");
        // Using app_id as the request code keeps each app's PendingIntent separate, so each one
        // carries its own app_item extra to AppInstallerActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(m_ctx, app.app_id, completingIntent, 0);
        nfy.setLatestEventInfo(m_ctx, "下载完成", "文件已下载完毕", contentIntent);
        Log.d("Exception", "gone");
        Log.d("Exception", "gone");
        m_notify_map.remove(app.package_name);
        File positionFile = new File(Environment.getExternalStorageDirectory()
            + "/DudaoSDK/apk/" + app.apk_name + ".position");
        // The position file is deleted only when apk_name resolves inside the apk folder. Deleting
        // it also stops a later BEGIN from treating the download as interrupted.
        if (isInsideDir(new File(Environment.getExternalStorageDirectory() + "/DudaoSDK/apk/"), positionFile)) {
          deleteDir(positionFile);
        }
        NotificationManager mNotificationManager = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(app.app_id, nfy);
      }
      break;
    case HANDLER_MSG_BEGIN:
      AppItem app_item2 = (AppItem) msg.getData().getSerializable("app_item");
      File preFile = new File(Environment.getExternalStorageDirectory() + "/DudaoSDK/apk/" + app_item2.apk_name+".position");
      // A package that still has a notification is already downloading, so a repeated BEGIN does
      // nothing.
      if (!m_notify_map.containsKey(app_item2.package_name)){
	// a leftover position file means a download was interrupted, so resume it
	if (preFile.exists()){	
	  startDownload(app_item2);
	} else{
	  boolean installed = PackageUtil.packageInstall(m_ctx,app_item2.apk_name);
	  if (!installed){
	    startDownload(app_item2);
	  }
	}	    
      }

      break;
    case HANDLER_MSG_DOWNLOAD_COMPLETE:
      // The package name in obj must have been registered by startDownload for the item lookup to
      // find the app.
      String completed_package = msg.obj.toString();
      AppItem completed_item = m_download_obj_map.get(completed_package);
      NetCenter.getInstance().activeApp(AdWallSdkUtil.getMachineID(), completed_item.app_id, completed_item.package_name);
      break;
    case HANDLER_MSG_ACTIVE_APP:
      String package_name = msg.obj.toString();
      AppItem item = m_download_obj_map.get(package_name);
      m_download_obj_map.remove(package_name);
      int report_success = msg.arg1;
      // Only arg1 == 1 counts as a successful report. The entry is removed either way.
      if(report_success == 1){
        m_callback.onActiveOfferSuccess(item);
      }
      break;
    default:
      break;
    }
  }

  private void startDownload(AppItem app_item) {
    // Both maps are filled before the service starts, so the first progress or failure message
    // finds its entries.
    m_notify_map.put(app_item.package_name, startNotify(app_item));
    m_download_obj_map.put(app_item.package_name, app_item);
    Intent intent = new Intent("com.ellemex.adsdk.download.MainService.ACTION_DOWNLAD_BEGIN");
    intent.putExtra("app_item", app_item);
    intent.setPackage(m_ctx.getPackageName());
    Log.d("Exception", "gone");
    Toast.makeText(m_ctx, "开始下载"+app_item.app_name, Toast.LENGTH_SHORT).show();
    m_ctx.startService(intent);
  }

  /**
   * Posts an ongoing notification with the custom layout showing apk_name, under id app_id. It is
   * returned so handleMessage can later change that same object and post it again.
   */
  public Notification startNotify(AppItem item) {
    NotificationManager mNotificationManager = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    int icon = R.drawable.ic_launcher;
    CharSequence tickerText = "开始下载";
    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, tickerText, when);
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    RemoteViews contentView = new RemoteViews(m_ctx.getPackageName(), R.layout.adsdk_notification);
    contentView.setTextViewText(R.id.fileName, item.apk_name);
    notification.contentView = contentView;
    Intent notificationIntent = new Intent();
    PendingIntent contentIntent = PendingIntent.getActivity(m_ctx, 0, notificationIntent, 0);
    notification.contentIntent = contentIntent;
    mNotificationManager.notify(item.app_id, notification);
    return notification;
  }

  /**
   * Canonical paths resolve ".." and symbolic links. The added separator keeps a sibling such as
   * "/apkx/a" from matching base "/apk/". An IOException counts as outside.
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

  /**
   * Deletes depth-first and stops at the first child that fails, returning false and leaving the
   * rest. A plain file is simply deleted.
   */
  public static boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return dir.delete();
  }

}
