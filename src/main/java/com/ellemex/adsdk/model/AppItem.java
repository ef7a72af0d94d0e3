/*
 * Serializable record of one app entry. NetHandler fills its public fields directly from server
 * JSON.
 */
package com.ellemex.adsdk.model;

import java.io.Serializable;

public class AppItem implements Serializable {

	private static final long serialVersionUID = 2145703184420579987L;
	public int app_id;
	public String app_name;
	public String icon_url;
	public String big_icon_url;
	public String introduce;
	public String download_url;
	public String version;
	public String package_name;
	public int score;
	public String apk_name;
	
	/**
	 * Download progress, starting at 0. None of the shown server parsing sets it.
	 */
	public double download_percent = 0 ;
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false ;
		// Identity depends on app_id alone, so two items with the same id are equal whatever their
		// other fields hold.
		if ( obj != null && obj instanceof AppItem ) {
			System.out.println("check");
			AppItem temp = (AppItem) obj ;
			System.out.println(app_id + " : " + temp.app_id );
			if (this.app_id == temp.app_id) {
				result = true;
			}
		}
		return result;
	}
}
