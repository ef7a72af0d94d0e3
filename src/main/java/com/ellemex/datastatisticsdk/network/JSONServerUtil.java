/*
 * One-shot worker thread that performs a single HTTP request and posts the response body to a
 * Handler. run calls link and then drops its references. link sends GET or POST according to
 * m_method. Success is reported as a message with arg1 and arg2 equal to 1 and the body as obj.
 * Failure is reported after a ten-second pause, with both args 0 and the exception text as obj.
 * The receiving Handler decides whether to finish or retry.
 */
package com.ellemex.datastatisticsdk.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 使用后台服务的线程类
 */
public class JSONServerUtil extends Thread
{
    /**
     * Compared against m_method in link; any value other than METHOD_GET is sent as POST.
     */
    public static int METHOD_GET = 0;
    public static int METHOD_POST = 1;

    private JSONObject sendJson;
    private String url;
    private int m_method;
    /**
     * The what code for every message posted to uiHandler; the handlers in this package read only
     * obj.
     */
    private int m_what=1;
    private Handler uiHandler;

    /**
     * 需要url,json数据提供
     * @param urlTmp 请求地址
     * @param sendJsonTmp 需要发送的json数据
     * @param uiHandlerTmp 处理返回结果的Handler
     * @param method  请求方法
     */
    public JSONServerUtil(String urlTmp, JSONObject sendJsonTmp,  Handler uiHandlerTmp, int method)
    {
        this.url = urlTmp;
        this.sendJson = sendJsonTmp;
        this.m_method = method;
        this.uiHandler = uiHandlerTmp;

        Log.v("ToServerMessage", urlTmp);
        if (sendJsonTmp != null)
            Log.v("ToServerMessage", sendJsonTmp.toString());
    }

    @Override
    public void run() {
        super.run();
        link();
        // Cleared after link so the finished thread no longer keeps the payload and handler
        // reachable.
        this.url = null;
        this.sendJson = null;
        this.uiHandler = null;
    }

    /**
     * 通信访问，失败时等待后把失败交给处理类，由队列重试
     */
    public void link()
    {
        try
        {
            HttpResponse httpResponse;
            // A new client is made per request; timeouts are 30 s to connect and 10 s waiting for
            // data.
            DefaultHttpClient httpClient = new DefaultHttpClient();

            // 设置访问连接Link的等待时间,单位毫秒
            httpClient.getParams().setParameter("http.connection.timeout", 30000);

            // 设置访问数据的等待时间,单位毫秒
            httpClient.getParams().setParameter("http.socket.timeout", 10000);


            if (m_method == METHOD_GET) {
                HttpGet httpGet = new HttpGet(this.url);

                httpResponse = httpClient.execute(httpGet);
            }
            else {
                HttpPost httpPost = new HttpPost(this.url);

                // 需要通信的Json数据
                StringEntity jsonToSend = null;
                if (this.sendJson!=null) {
                    // The JSON text is encoded as UTF-8, matching the charset declared in the
                    // content type below.
                    jsonToSend = new StringEntity(this.sendJson.toString(), "UTF-8");
                }
                else {
                    jsonToSend = new StringEntity(null);
                }
                jsonToSend.setContentType("application/json;charset=utf-8");
                httpPost.setEntity(jsonToSend);

                httpResponse = httpClient.execute(httpPost);
            }
            Log.v("ToServerMessage", "httpResponse");

            // 得到返回数据的实体类
            HttpEntity he = httpResponse.getEntity();

            // 把数据实体类转成string
            String re_value = EntityUtils.toString(he);
            httpClient.getConnectionManager().shutdown();
            Log.v("ServerMessage", re_value);

            Message m;
            if (uiHandler != null) {
                // arg1 and arg2 of 1 mark success; the raw body text, not a parsed object, travels
                // in obj.
                m = this.uiHandler.obtainMessage(m_what, 1, 1, re_value);
                this.uiHandler.sendMessage(m);
            }
            else {
                Log.v("ServerMessage", re_value+"uiHandler==null");
            }

        } catch (Exception e)
        {
            // Every exception from building, sending or reading the request lands here.
            e.printStackTrace();
            try {
                // The pause runs on this worker thread before the failure is reported, so any
                // retry the handler triggers starts at least ten seconds later.
                sleep(10000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (uiHandler != null) {
                // obj is exception text, not JSON, so the JSON-parsing handlers fall into their
                // catch and call networkRetry.
                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(m_what, 0, 0, e.toString()));
            }
        }
    }
}
