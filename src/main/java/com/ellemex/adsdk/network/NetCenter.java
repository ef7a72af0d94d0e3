/*
 * Builds the JSON body for each server call and starts a JSONServerUtil POST thread, which routes
 * the reply to a new NetHandler under a per-call code. Each body has json and ctrl set to AdSDK, a
 * method name, and the AppID, channel and version from AdWallSdkUtil. The URL is read from
 * AdWallSdkUtil.getAddress when each call is made. NetHandler's reply to getAddress stores the new
 * address, then issues getSDKSwitch and, when no machine id is set, uploadMobileMsg.
 */
package com.ellemex.adsdk.network;

import com.ellemex.adsdk.AdWallSdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCenter {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NetCenter m_inst;
	
	public static final int NETWORK_UNREACHED = 1000;
	public static final int NETWORK_AVALIABLE = 1001;
	
	public  static NetCenter getInstance() {
		
		if (m_inst == null) {
			m_inst = new NetCenter();
		}
		return m_inst;
	}
	
	
	NetCenter(){
		
	}
	
	/**
	 * Changes and returns the same object. If put throws, each caller catches the JSONException
	 * and still sends whatever was built so far.
	 */
	private JSONObject addPublicParams(JSONObject json) throws JSONException {
		json.put("AppID", AdWallSdkUtil.getAppID());
		json.put("channel", AdWallSdkUtil.getChannel());
		json.put("version", AdWallSdkUtil.getVersion());
		return json;
	}

	public void getAddress() {
		
		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			params.put("method", "getAddress");
			params = addPublicParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		// The reply comes back as NetHandler.id_get_address on the main thread, where the returned
		// server address is stored.
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_get_address, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	
	
	
	public void getSDKSwitch(int AppID, String channel) {
		
		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			// NetHandler stores the reply's isOpen flag through AdWallSdkUtil.setOpen.
			params.put("method", "isOpen");
			params = addPublicParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_get_switch, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	
	public void getAppList(int machine_id, int start, int offset) {
		
		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			params.put("method", "getAppList");
			// start and offset page the list. The parsed AppItem list is published as
			// MSG_PKMY_GET_APP_LIST.
			params.put("machine_id", machine_id);
			params.put("start", start);
			params.put("offset", offset);
			
			params = addPublicParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_get_app_list, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	
	
	public void getAdList() {
		
		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			// The reply is handled under id_get_flipper_list and published as
			// MSG_PKMY_GET_FLIPPER_LIST.
			params.put("method", "getAdsList");
			params = addPublicParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_get_flipper_list, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	
	
	public void getRecommendAd() {
		
		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			// The reply is parsed into a single AppItem, which is published as
			// MSG_PKMY_GET_RECOMMEND_AD.
			params.put("method", "getRecommendApp");
			params = addPublicParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_get_recommend_ad, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	
	
	public void uploadMobileMsg() {

		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			params.put("method", "initMachine");
			
			params = addPublicParams(params);
			
			// 添加MeCode
			JSONObject mecode = new JSONObject();
			mecode.put("imei", AdWallSdkUtil.getMecode().imei);
			mecode.put("imsi", AdWallSdkUtil.getMecode().imsi);
			mecode.put("androidId", AdWallSdkUtil.getMecode().androidId);
			mecode.put("mac", AdWallSdkUtil.getMecode().mac);
			mecode.put("modelNumber", AdWallSdkUtil.getMecode().modelNum);
			mecode.put("systemVersion", AdWallSdkUtil.getMecode().systemVersion);
			
			params.put("MeCode", mecode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_init_machine, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	
	
	public void activeApp(int machine_id, int AppID, String package_name) {

		JSONObject params = new JSONObject();
		try {
			params.put("json", "AdSDK");
			params.put("ctrl", "AdSDK");
			params.put("method", "activateApp");
			params = addPublicParams(params);
			params.put("machine_id", machine_id);
			// NetHandler passes the reply's package and active flag on to DownLoadHandler as
			// HANDLER_MSG_ACTIVE_APP.
			params.put("package", package_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetHandler handler = new NetHandler();
		JSONServerUtil jsu = new JSONServerUtil(AdWallSdkUtil.getAddress(),params, handler, NetHandler.id_active_app, JSONServerUtil.METHOD_POST);
		jsu.start();
	}
	

}
