/*
 * Process-wide static strings that SdkManager fills during init and the network classes read when
 * they build requests.
 */
package com.ellemex.datastatisticsdk;

/**
 * 集中管理公共使用的数据
 */

public class Global {
    public static String g_machine_id = "";

    public static String g_imei = "";
    public static String g_imsi = "";
    public static String g_android_id = "";
    public static String g_mac = "";

    public static String g_app_id = "";
    public static String g_channel_id = "";
}
