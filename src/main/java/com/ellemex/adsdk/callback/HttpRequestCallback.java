/*
 * Callback that receives an HTTP response as a string.
 */
package com.ellemex.adsdk.callback;

public interface HttpRequestCallback {
	public void getHttpResponse(String response);
}
