/*
 * Message that carries only a string id, which NetHandler sets to MessageTable constants.
 */
package com.ellemex.adsdk.message;

public class BaseMessage {

	private String m_message_id;
	public String getMsgId()
	{
		return m_message_id;
	}
	public void setMsgId(String messageId)
	{
		this.m_message_id = messageId;
	}
}
