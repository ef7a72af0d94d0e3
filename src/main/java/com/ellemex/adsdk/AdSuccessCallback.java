/*
 * Single-method callback that AdWallSdkUtil.init hands to DownLoadHandler for offer activation.
 */
package com.ellemex.adsdk;

import com.ellemex.adsdk.model.AppItem;

public abstract interface AdSuccessCallback {
	public abstract void onActiveOfferSuccess(AppItem item);
}
