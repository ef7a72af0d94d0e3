/*
 * Singleton that serialises every SDK request through a FIFO list of NetworkObject entries.
 * startNetwork appends an entry and sends it only when the list was empty. Each request's Handler
 * later calls networkFinish to drop the head and send the next, or networkRetry to resend the head
 * once before giving up. Builder methods assemble JSON bodies for initMachine, uploadInfo and
 * events. link stamps the current Global machine id on each body just before spawning a
 * JSONServerUtil POST to the configured server.
 */
package com.ellemex.datastatisticsdk.network;

import android.os.Handler;
import android.os.Message;

import com.ellemex.datastatisticsdk.Global;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信管理类
 */
public class NetCenter extends Handler
{
    /**
     * Index 0 is the request in flight and the entries behind it wait; only networkFinish removes
     * entries.
     */
    private ArrayList<NetworkObject> m_network_obj_list;
    private static NetCenter m_inst = null;
    /**
     * Read once from the server.address system property, with a built-in default; every request is
     * POSTed to this one URL.
     */
    private static String m_service_path = System.getProperty("server.address", "http://203.0.113.10:8992");

    /**
     * Created lazily on the first call.
     */
    public static NetCenter getInstance()
    {
        if (m_inst == null)
        {
            m_inst = new NetCenter();
        }
        return m_inst;
    }

    NetCenter()
    {
        m_network_obj_list = new ArrayList<NetworkObject>();
    }

    /**
     * 重载
     * @param objMsg
     */
    @Override
    public void handleMessage(Message objMsg)
    {

    }

    /**
     * 链接后台服务
     * @param networkObj
     */
    private void link(NetworkObject networkObj)
    {
        try {
            // machine_id is written at send time, not build time, so requests queued behind
            // initMachine carry the id its reply stored; this changes the entry's own JSONObject.
            networkObj.getData().put("machine_id", Global.g_machine_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONServerUtil jsu = new JSONServerUtil(m_service_path, networkObj.getData(), networkObj.getHandler(), JSONServerUtil.METHOD_POST);
        // Each send, retries included, gets a fresh thread; the queue moves only when the handler
        // reacts to the result.
        jsu.start();
    }

    public void startNetwork(JSONObject jobject, Handler handlerTmp)
    {
        android.util.Log.d("main", "startNetwork");
        NetworkObject networkObj = new NetworkObject();
        networkObj.setData(jobject);
        networkObj.setHandler(handlerTmp);

        m_network_obj_list.add(networkObj);
        // 队列中只有当前请求时直接发送，否则等待前面的请求完成
        if (m_network_obj_list.size()<=1) {
            link(networkObj);
        }
    }

    /**
     *  通信完成
     */
    public void networkFinish()
    {
        // An empty list makes this a no-op; after removing the finished head, the new head is
        // sent, keeping requests one at a time in list order.
        if (m_network_obj_list.size()>0)
        {
            m_network_obj_list.remove(0);
            if (m_network_obj_list.size()>0) {
                android.util.Log.d("main", "finish  "+Global.g_machine_id);
                NetworkObject networkObj = m_network_obj_list.get(0);
                link(networkObj);
            }
        }
    }

    /**
     *  通信失败重发
     */
    public void networkRetry()
    {
        if (m_network_obj_list.size()>0)
        {
            NetworkObject networkObj = m_network_obj_list.get(0);
            // The failure count acts as a flag: the first failure sets it to 1 and resends; a
            // second failure drops the request through networkFinish, which also starts the next
            // one.
            if (networkObj.getFalseTimes ()>0) {
                networkFinish();
            }
            else
            {
                networkObj.setFalseTimes(1);
                link(networkObj);
            }
        }
    }

    /**
     * 初始化机器码
     */
    public void initMachine()
    {
        android.util.Log.d("main", "init");
        // InitMachineHandler handles the reply and stores machine_id; identifiers left null by
        // SdkManager are dropped from MeCode, since JSONObject.put with a null value removes the
        // key.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("json", "AdSDK");
            sendJson.put("ctrl", "AdSDK");
            sendJson.put("method", "initMachine");
            sendJson.put("AppID", Global.g_app_id);
            sendJson.put("channel", Global.g_channel_id);
            sendJson.put("timestamp", System.currentTimeMillis());

            JSONObject mecode = new JSONObject();
            mecode.put("imei", Global.g_imei);
            mecode.put("imsi", Global.g_imsi);
            mecode.put("androidId", Global.g_android_id);
            mecode.put("mac", Global.g_mac);
            sendJson.put("MeCode", mecode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startNetwork(sendJson, new InitMachineHandler());
    }

    /**
     * 统计一些信息
     */
    public void uploadInfo(String tele, String machine_id, String imei, String mode, String os)
    {
        // Null arguments such as a missing tele are omitted for the same reason; the machine_id
        // written here is replaced again in link.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("json", "Center");
            sendJson.put("ctrl", "Center");
            sendJson.put("method", "uploadInfo");
            sendJson.put("AppID", Global.g_app_id);
            sendJson.put("channel", Global.g_channel_id);
            sendJson.put("timestamp", System.currentTimeMillis());
            sendJson.put("machine_id", machine_id);
            sendJson.put("tele", tele);
            sendJson.put("imei", imei);
            sendJson.put("mode", mode);
            sendJson.put("os", os);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startNetwork(sendJson, new UploadInfoHandler());
    }

    /**
     * 事件统计
     * @param appId
     * @param channelId
     * @param machine_id
     * @param eventId
     */
    public void onEvent(String appId, String channelId, String machine_id, String eventId)
    {
        // eventId goes into the method field, next to the fixed json and ctrl values shared with
        // uploadInfo.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("json", "Center");
            sendJson.put("ctrl", "Center");
            sendJson.put("method", eventId);
            sendJson.put("AppID", appId);
            sendJson.put("channel", channelId);
            sendJson.put("machine_id", machine_id);
            sendJson.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startNetwork(sendJson, new OnEventHandler());
    }

    /**
     * 事件统计
     * @param appId
     * @param channelId
     * @param machine_id
     * @param eventId
     * @param data
     */
    public void onEvent(String appId, String channelId, String machine_id, String eventId, JSONObject data)
    {
        // Fields are written into data itself, not a copy, so they overwrite same-named keys the
        // caller put there.
        JSONObject sendJson = data;
        try {
            sendJson.put("json", "Center");
            sendJson.put("ctrl", "Center");
            sendJson.put("method", eventId);
            sendJson.put("AppID", appId);
            sendJson.put("channel", channelId);
            sendJson.put("machine_id", machine_id);
            sendJson.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startNetwork(sendJson, new OnEventHandler());
    }
}
