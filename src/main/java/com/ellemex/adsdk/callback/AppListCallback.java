/*
 * Callback run when a download is pressed for a list item.
 */
package com.ellemex.adsdk.callback;

import com.ellemex.adsdk.model.AppItem;

public interface AppListCallback {
	public void pressDownload(AppItem item, int pos);
}
