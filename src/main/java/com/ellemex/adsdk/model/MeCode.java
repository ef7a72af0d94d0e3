/*
 * Device identifier fields, each starting as the string "-1". NetCenter.uploadMobileMsg sends them
 * to the server.
 */
package com.ellemex.adsdk.model;

public class MeCode {

	public String imei = "-1";
	public String imsi = "-1";
	public String mac = "-1";
	public String androidId = "-1";
	public String systemVersion = "-1";
	public String modelNum = "-1";
}
