/*
 * Main-thread Handler that turns JSONServerUtil response strings into SDK state or messages,
 * switching on the request code in msg.what. List and recommendation replies become AppItem
 * objects published through MessageCenter. Address, switch and machine id replies are stored in
 * AdWallSdkUtil, and activation replies go on to DownLoadHandler. The address reply also starts
 * further requests through NetCenter. Each case catches every parsing exception and still acts on
 * what it built, so a malformed reply gives an empty list, a default value or a partial item.
 */
package com.ellemex.adsdk.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ellemex.adsdk.AdWallSdkUtil;
import com.ellemex.adsdk.download.DownLoadHandler;
import com.ellemex.adsdk.message.MessageCenter;
import com.ellemex.adsdk.message.MessageTable;
import com.ellemex.adsdk.message.MessageWithObject;
import com.ellemex.adsdk.model.AppItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetHandler extends Handler {

	public final static String TAG = "NetHandler";

	/**
	 * Request codes passed to JSONServerUtil as what, one for each NetCenter call.
	 */
	public static final int id_get_app_list = 10;
	public static final int id_get_flipper_list = 11;
	public static final int id_get_recommend_ad = 12;
	
	public static final int id_get_address = 13;
	public static final int id_get_switch = 14;
	public static final int id_init_machine = 15;
	public static final int id_active_app = 16;

	public NetHandler() {
		// Bound to the main looper, so handleMessage runs on the main thread whichever thread
		// creates the handler.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(// 处理消息方法
			Message msg) {
		switch (msg.what) {
		case id_get_app_list:
			ArrayList<AppItem> list = new ArrayList<AppItem>();
			try {
				// msg.obj holds the response body string posted by JSONServerUtil.
				JSONObject result = new JSONObject(msg.obj.toString());
				JSONArray jsonArray = result.getJSONArray("app_list");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					AppItem app = new AppItem();
					app.app_id = item.getInt("AppID");
					app.app_name = item.getString("AppName");
					app.icon_url = item.getString("icon");
					app.big_icon_url = item.getString("big_icon");
					app.introduce = item.getString("introduce");
					app.download_url = item.getString("downloadUrl");
					app.version = item.getString("version");
					app.apk_name = item.getString("apk_name");
					app.package_name = item.getString("package");
					app.score = item.getInt("score");
					// A missing field stops the loop at that item but keeps the items added before
					// it, so a bad third item gives a two-item list.
					list.add(app);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
			}

			MessageWithObject msgToSend = new MessageWithObject();
			msgToSend.setMsgId(MessageTable.MSG_PKMY_GET_APP_LIST);
			msgToSend.setObject(list);
			MessageCenter.getInstance().sendMessage(msgToSend);

			break;
			
		case id_get_address:

			// Default kept when the reply can't be parsed.
			String address = "www.gameserver.example:8992";	
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				address = result.getString("address");
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
			}
			
			// 设置地址
			AdWallSdkUtil.setAddress(address);
			
			// 获取SdkSwitch
			NetCenter.getInstance().getSDKSwitch(AdWallSdkUtil.getAppID(), AdWallSdkUtil.getChannel());
			
			// 当前 machine_id 为 -1 时， 重新获取 machine_id
			if (AdWallSdkUtil.getMachineID() == -1) {
				// This request and getSDKSwitch both read the address stored just above, so they
				// go to the server the reply named.
				NetCenter.getInstance().uploadMobileMsg();
			}
			
			break;
			
		case id_get_switch:
			
			boolean isOpen = false;	
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				isOpen = result.getBoolean("isOpen");
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
			}
	
			// A failed parse leaves isOpen false, so any error here turns the SDK off.
			AdWallSdkUtil.setOpen(isOpen);

			break;
			
		case id_init_machine:
			
			int machine_id = -1;	
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				machine_id = result.getInt("machine_id");
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
			}
	
			// A failed parse stores -1, the value that makes the next address reply call
			// uploadMobileMsg again.
			AdWallSdkUtil.setMachineID(machine_id);

			break;
			
		case id_active_app:

			boolean active = false;	
			String package_name = "";
			
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				package_name = result.getString("package");
				active = result.getBoolean("active");
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
			}
			
			// pass the activation result on to the download handler
			Message msgToSend2 = new Message();
			msgToSend2.what = DownLoadHandler.HANDLER_MSG_ACTIVE_APP;
			msgToSend2.obj = package_name;
			// arg1 carries the flag as 1 or 0. If parsing fails before package is read, an empty
			// name goes with 0. If package is read and active fails, the name is kept with 0.
			msgToSend2.arg1 = active ? 1 : 0;
			DownLoadHandler.getInstance().sendMessage(msgToSend2);
			
			break;
			
		case id_get_flipper_list:

			ArrayList<AppItem> ad_list = new ArrayList<AppItem>();
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				JSONArray jsonArray = result.getJSONArray("ad_list");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					AppItem app = new AppItem();
					// Only AppID is read for ad entries, so the other AppItem fields stay null.
					app.app_id = item.getInt("AppID");
					ad_list.add(app);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
			}

			MessageWithObject msgToSend3 = new MessageWithObject();
			msgToSend3.setMsgId(MessageTable.MSG_PKMY_GET_FLIPPER_LIST);		
			msgToSend3.setObject(ad_list);
			MessageCenter.getInstance().sendMessage(msgToSend3);

			break;
			
		case id_get_recommend_ad:

			AppItem item = new AppItem();
			
			try {
				JSONObject result = new JSONObject(msg.obj.toString());

				item.app_name = result.getString("AppName");
				item.big_icon_url = result.getString("big_icon");
				item.download_url = result.getString("downloadUrl");
				item.package_name = result.getString("package");
				item.apk_name = result.getString("apk_name");
				item.score = result.getInt("score");

			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "error");
				// A parse error marks the item with app_id -1. A successful parse leaves app_id at
				// 0, because the reply's id is never read.
				item.app_id = -1;
			}

			MessageWithObject msgToSend4 = new MessageWithObject();
			msgToSend4.setMsgId(MessageTable.MSG_PKMY_GET_RECOMMEND_AD);
			msgToSend4.setObject(item);
			// The item is published in both cases, and only app_id -1 marks a failed parse.
			MessageCenter.getInstance().sendMessage(msgToSend4);

			break;
			
		default:
			break;
		}
	}
}
