/*
 * A BaseMessage that also carries one object of any type.
 */
package com.ellemex.adsdk.message;

public class MessageWithObject extends BaseMessage {

	private Object m_object;
	public Object getObject()
	{
		return m_object;
	}
	public void setObject(Object object)
	{
		this.m_object = object;
	}
}
