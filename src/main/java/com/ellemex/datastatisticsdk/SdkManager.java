/*
 * Static entry point for the statistics SDK. initSdk stores the Context, reads the app and channel
 * ids from manifest meta-data, collects device identifiers into Global, and then queues the
 * initMachine request. The event and info methods build requests from the values held in Global
 * and hand them to the NetCenter queue, so initSdk must run first. m_ctx is read by uploadInfo and
 * by the two private helpers, and destory clears it.
 */
package com.ellemex.datastatisticsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ellemex.datastatisticsdk.network.NetCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计Sdk供外部调用的类
 */
public class SdkManager
{
    /**
     * Set by initSdk; uploadInfo, getAndroidManifest and setMeCode call methods on it, so they
     * need initSdk to have run and destory not to have run since.
     */
    private static Context m_ctx = null;

    /**
     * 初始化统计Sdk
     * @param ctx
     */
    public static void initSdk(Context ctx)
    {
        m_ctx = ctx;

        // 获取android配置文件中的数据
        getAndroidManifest();

        // 获取机机码
        setMeCode();
    }

    /**
     * 销毁统计Sdk
     */
    public static void destory()
    {
        m_ctx = null;
    }

    /**
     * 用户玩家登入事件
     */
    public static void userLogin()
    {
        // The machine id passed here is overwritten by NetCenter.link with whatever Global holds
        // when the request is actually sent, so a login queued behind initMachine still carries
        // the id from its reply.
        NetCenter.getInstance().onEvent(
                Global.g_app_id,
                Global.g_channel_id,
                Global.g_machine_id,
                "userLogin");
    }

    /**
     * 用户付款事件
     */
    public static void userPay(int money)
    {
        // The payload carries the amount under "amount"; NetCenter.onEvent then adds the routing
        // fields to this same object.
        JSONObject data = new JSONObject();
        try {
            data.put("amount", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetCenter.getInstance().onEvent(
                Global.g_app_id,
                Global.g_channel_id,
                Global.g_machine_id,
                "userPay",
                data);
    }

    /**
     * 统计事件
     * @param eventId
     */
    public static void onEvent(String eventId)
    {
        // Event with no payload; eventId becomes the request's "method" field.
        NetCenter.getInstance().onEvent(
                Global.g_app_id,
                Global.g_channel_id,
                Global.g_machine_id,
                eventId);
    }

    /**
     * 事件统计
     * @param eventId
     * @param data
     */
    public static void onEvent(String eventId, JSONObject data)
    {
        // NetCenter writes method, ids and timestamp into data itself, so the caller's object
        // changes after this call.
        NetCenter.getInstance().onEvent(
                Global.g_app_id,
                Global.g_channel_id,
                Global.g_machine_id,
                eventId,
                data);
    }

    /**
     * 统计一些信息
     */
    public static void uploadInfo()
    {
        // 获取手机信息
        TelephonyManager mTm = (TelephonyManager) m_ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Each value is read in its own try so one failure leaves only that field null; for
        // example, tele stays null when getLine1Number throws.
        String tele = null;
        String mode = null;
        String os = null;
        try {
            tele = mTm.getLine1Number();
        } catch (Exception e) {

        }
        try {
            mode = android.os.Build.MODEL; //手机型号
        } catch (Exception e) {

        }
        try {
            // SDK_INT as a decimal string, e.g. 23 becomes "23".
            os = android.os.Build.VERSION.SDK_INT + ""; // android 系统版本号
        } catch (Exception e) {

        }

        android.util.Log.d("main", "Global.g_machine_id=" + Global.g_machine_id);
        // The request is appended to the NetCenter queue and waits behind any request still
        // pending, including initMachine.
        NetCenter.getInstance().uploadInfo(tele, Global.g_machine_id, Global.g_imei, mode , os);
    }

    /**
     * 获得android配置文件中的数据
     */
    private static void getAndroidManifest()
    {
        try {
            // GET_META_DATA is needed for ai.metaData to be populated.
            ApplicationInfo ai = m_ctx.getPackageManager().getApplicationInfo(m_ctx.getPackageName(),PackageManager.GET_META_DATA);
            // When no meta-data exists, an empty Bundle makes the reads below fall back to
            // defaults: getInt gives 0, so g_app_id becomes "0", and getString gives null for the
            // channel.
            Bundle bundle = ai.metaData != null ? ai.metaData : new Bundle();
            Global.g_app_id = bundle.getInt("AppID") + "";
            Global.g_channel_id = bundle.getString("channel");
            android.util.Log.d("main", Global.g_app_id + "  " + Global.g_channel_id);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure both ids keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * 获取机机码
     */
    private static void setMeCode()
    {
        // Each identifier is read in its own try, so a failed or refused read skips only that
        // field and leaves its previous value in Global.
        TelephonyManager mTm = (TelephonyManager) m_ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // imsi码
        try {
            Global.g_imsi = mTm.getSubscriberId();
        } catch (Exception e) {
        }

        // imei码
        try {
            Global.g_imei = mTm.getDeviceId();
        } catch (Exception e) {
            android.util.Log.v("main", "imei error");
        }

        // mac码
        try {
            WifiManager wifi = (WifiManager) m_ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            Global.g_mac = info.getMacAddress();
        } catch (Exception e) {
        }

        // android id码
        try {
            Global.g_android_id = android.provider.Settings.Secure.getString(m_ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        // 发起初始机器的请求
        NetCenter.getInstance().initMachine();
    }
}
