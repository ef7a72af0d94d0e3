/*
 * Broadcast receiver that, on a package-installed broadcast, forwards the new package name to
 * DownLoadHandler as a download-complete message.
 */
package com.ellemex.adsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ellemex.adsdk.download.DownLoadHandler;

public class PackageAddReceiver extends BroadcastReceiver{
	public static final String TAG = PackageAddReceiver.class.getSimpleName();
	
	public static boolean isNeedReflashOfferList = false;	

	public void onReceive(Context ctx, Intent intent)
	{
		Log.v("main", "PACKAGE_ADDED=" + intent.getDataString());

		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
			// For example, "package:com.example.game" gives "com.example.game". Any exception,
			// such as one from a null data string, is swallowed.
			try
			{
				// strip the "package:" prefix
				String program = intent.getDataString().substring(8);

				Message msg = new Message();
				msg.what = DownLoadHandler.HANDLER_MSG_DOWNLOAD_COMPLETE;
				msg.obj = program;
				DownLoadHandler.getInstance().sendMessage(msg);
				
			}
			catch (Exception e)
			{
			}
		}

	}

}
