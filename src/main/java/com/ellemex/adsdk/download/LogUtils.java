/*
 * Static logging helpers. String and int overloads write to the Android debug log under tag
 * "DownLoad", log(Object) forwards its argument to MessageCenter as a BaseMessage, and
 * info(Object) prints to standard output.
 */
package com.ellemex.adsdk.download;

import android.util.Log;

import com.ellemex.adsdk.message.BaseMessage;
import com.ellemex.adsdk.message.MessageCenter;

public class LogUtils {

  private static LogUtils Instance = null;

  public static LogUtils getInstance() {
    if (Instance == null) {
      synchronized (LogUtils.class) {
        if (Instance == null) {
          Instance = new LogUtils();
        }
      }
    }
    return Instance;
  }

  private LogUtils() {

  }

  /**
   * Chosen only when the argument's static type is neither String nor int. A non-BaseMessage
   * argument throws ClassCastException at the cast.
   */
  public static void log(Object message) {
    MessageCenter.getInstance().sendMessage((BaseMessage) message);
  }

  public static void log(String message) {
    Log.d("DownLoad", message);
  }

  public static void log(int message) {
    Log.d("DownLoad", "" + message);
  }

  public static void info(Object message) {
	    System.out.println(message);
	  }
  public static void info(String message) {
	    Log.d("DownLoad", message);
	  }

  public static void info(int message) {
	    Log.d("DownLoad", "" + message);
	  }

}
