/*
 * Mutable holder for one queued request: the JSON body, the Handler that receives its result, and
 * a failure count that NetCenter.networkRetry uses to allow a single resend.
 */
package com.ellemex.datastatisticsdk.network;

import android.os.Handler;

import org.json.JSONObject;

/**
 * 请求信息封装类
 */
public class NetworkObject {
    private JSONObject m_data;
    private Handler m_handler;

    // 失败重连的次数
    private int m_false_times;

    /**
     * Starts with no data or handler and zero failures; NetCenter.startNetwork sets both before
     * queuing.
     */
    public NetworkObject()
    {
        m_data = null;
        m_handler = null;
        setFalseTimes(0);
    }

    public JSONObject getData() {
        return m_data;
    }

    public void setData(JSONObject m_data) {
        this.m_data = m_data;
    }

    public Handler getHandler() {
        return m_handler;
    }

    public void setHandler(Handler m_handler) {
        this.m_handler = m_handler;
    }

    public int getFalseTimes() {
        return m_false_times;
    }

    public void setFalseTimes(int m_false_times) {
        this.m_false_times = m_false_times;
    }
}
