/*
 * Main-thread handler for event replies. A JSON body whose result is true advances the NetCenter
 * queue. Result false, a missing result, or a non-JSON body such as failure text triggers
 * networkRetry instead.
 */
package com.ellemex.datastatisticsdk.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/**
 * 统计事件的处理类
 */
public class OnEventHandler extends Handler {

    public static final String TAG = "InitMachineHandler";

    public OnEventHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            JSONObject json = new JSONObject(msg.obj.toString());
            boolean result = json.getBoolean("result");
            if(result == false) {
                NetCenter.getInstance().networkRetry();
            } else {
                NetCenter.getInstance().networkFinish();
            }
        } catch(Exception e) {
            NetCenter.getInstance().networkRetry();
        }
    }
}
