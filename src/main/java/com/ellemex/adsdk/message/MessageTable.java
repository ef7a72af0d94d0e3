/*
 * Message id strings set through BaseMessage.setMsgId. Each value is the same text as its
 * constant's name.
 */
package com.ellemex.adsdk.message;

public class MessageTable {

	public static final String MSG_PKMY_TEST = "MSG_PKMY_TEST";
	public static final String MSG_PKMY_GET_ADDRESS = "MSG_PKMY_GET_ADDRESS";
	/**
	 * NetHandler publishes GET_APP_LIST, GET_FLIPPER_LIST and GET_RECOMMEND_AD together with their
	 * parsed results.
	 */
	public static final String MSG_PKMY_GET_APP_LIST = "MSG_PKMY_GET_APP_LIST";
	public static final String MSG_PKMY_GET_RECOMMEND_AD = "MSG_PKMY_GET_RECOMMEND_AD";
	public static final String MSG_PKMY_GET_FLIPPER_LIST = "MSG_PKMY_GET_FLIPPER_LIST";
	public static final String MSG_PKMY_GET_OPEN_SWITCH = "MSG_PKMY_GET_OPEN_SWITCH";
	public static final String MSG_PKMY_POST_MECODE = "MSG_PKMY_POST_MECODE";
	public static final String MSG_PKMY_ACTIVE_APP = "MSG_PKMY_ACTIVE_APP";
	public static final String MSG_PKMY_DOWNLOAD_APP = "MSG_PKMY_DOWNLOAD_APP";
}
