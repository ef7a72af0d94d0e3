/*
 * Runs one HTTP request on its own thread and posts the response body to a Handler. The
 * constructor stores the url, JSON body, handler, message code and method. run calls link once,
 * then clears those references. link sends a GET or a JSON POST and, on success, posts the body
 * string as msg.obj under the given what. On an exception it sleeps and calls itself again.
 */
package com.ellemex.adsdk.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONServerUtil extends Thread {
	public static  int METHOD_GET = 0;
	public static  int METHOD_POST = 1;
	private String url;
	private JSONObject sendJson;
	private Handler uiHandler;
	private int what;
	
	/**
	 * Counts failed attempts across the recursive link calls on this same instance.
	 */
	private int timeoutTimes = 0;
	
	private int m_method;

	public JSONServerUtil(String url, JSONObject jsonObject, Handler uiHandler,int what, int method) {
		this.url = url;
		sendJson = jsonObject;
		m_method = method;
		this.uiHandler = uiHandler;
		this.what = what;
		Log.v("ToServerMessage", (what + ", "+ url));
		if(jsonObject != null)
		{
			Log.v("ToServerMessage", jsonObject.toString());
		}
	}

	@Override
	public void run() {
		super.run();
		link();
		url = null;
		sendJson = null;
		uiHandler = null;
	}
	
	public void link()
	{
			HttpEntity he;
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect timeout is 30 s and socket read timeout is 10 s, both given in
				// milliseconds.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,10000);
				
				HttpResponse httpResponse;
				Log.v("ToServerMessage", "httpResponse");
				if(m_method == METHOD_GET)
				{
					HttpGet httpRequest = new HttpGet(url);
					httpResponse = httpClient.execute(httpRequest);
				}else
				{
					HttpPost httpPost = new HttpPost(url);
					StringEntity entity;
					if(sendJson != null)
					{
						entity = new StringEntity(sendJson.toString(), "UTF-8");
					}else
					{
						entity = new StringEntity(null);
					}
					entity.setContentType("application/json;charset=utf-8");
					httpPost.setEntity(entity);
					httpResponse = httpClient.execute(httpPost);
				}
				Log.v("ToServerMessage", "httpResponse");
				he = httpResponse.getEntity();
				String re_value = EntityUtils.toString(he);
				httpClient.getConnectionManager().shutdown();
				
				// 服务器返回的值 re_value
				Log.v("ServerMessage", (what + "--" + re_value)) ;
				if (uiHandler != null) {
					// Removes any queued message with the same what, so only this newest response
					// waits for this code.
					uiHandler.removeMessages(what);
					// On success arg1 and arg2 are both 1, and msg.obj holds the body string.
					Message m = uiHandler.obtainMessage(what,1,1,re_value);
					uiHandler.sendMessage(m);
				}else {
					Log.v("ServerMessage", (re_value + "uiHandler==null" ));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("ServerMessage", "出错了");
				// retry up to three times, then report the failure
				if (uiHandler == null || timeoutTimes < 3) {
					// Each retry waits 10 s. Counting from 0, failures at 0, 1 and 2 each retry
					// and the failure at 3 reports, so a request gets at most four attempts.
					timeoutTimes ++;
					try {
						sleep(10 * 1000);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					link();
				}else {
					uiHandler.removeMessages(-1);
					// The failure message uses what 19 and arg1 -1 with no body, whatever the
					// request's own what was.
					Message m = uiHandler.obtainMessage(19,-1,1,null);
					uiHandler.sendMessage(m);
				}
			}


	}
}
