/*
 * Main-thread handler for the initMachine reply. It stores machine_id from the JSON body into
 * Global and advances the NetCenter queue. It asks for a retry when the body is not JSON, lacks
 * machine_id, or is the exception text JSONServerUtil sends on failure.
 */
package com.ellemex.datastatisticsdk.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellemex.datastatisticsdk.Global;

import org.json.JSONObject;

/**
 * 初始化机器获取machine_id的处理类
 */
public class InitMachineHandler extends Handler {

    public static final String TAG = "InitMachineHandler";

    public InitMachineHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            JSONObject json = new JSONObject(msg.obj.toString());
            android.util.Log.d("main", msg.obj.toString());
            Global.g_machine_id = json.getString("machine_id");
            NetCenter.getInstance().networkFinish();
        } catch(Exception e) {
            NetCenter.getInstance().networkRetry();
        }
    }
}
