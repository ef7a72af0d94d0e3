/*
 * Callback interface for receiving BaseMessage objects and an exit notice.
 */
package com.ellemex.adsdk.message;

public interface MessageListenerDelegate {

	public void getMessage(BaseMessage msg);
	public void onListenerExit();
}
