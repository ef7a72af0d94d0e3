/*
 * Routes messages to delegates by message id through one shared instance. registerListener adds a
 * delegate under an id at most once. removeListener takes the delegate out of every id, then calls
 * its onListenerExit outside the lock. sendMessage copies the delegates for the message's id under
 * the lock, then calls each one without holding it. A delegate can therefore register or remove
 * listeners from inside getMessage without disturbing the delivery loop.
 */
package com.ellemex.adsdk.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenter {

	private static MessageCenter m_inst = null;

	// message id -> the delegates subscribed to it
	private Map<String, List<MessageListenerDelegate>> m_listener_map = new HashMap<String, List<MessageListenerDelegate>>();

	public static synchronized MessageCenter getInstance()
	{
		if (m_inst == null) {
			m_inst = new MessageCenter();
		}
		return m_inst;
	}

	private MessageCenter()
	{
	}

	public synchronized void registerListener(MessageListenerDelegate delegate, String msgId)
	{
		List<MessageListenerDelegate> listeners = m_listener_map.get(msgId);
		if (listeners == null) {
			listeners = new ArrayList<MessageListenerDelegate>();
			m_listener_map.put(msgId, listeners);
		}
		// A repeat registration for the same id is ignored, so the delegate gets each message
		// once.
		if (!listeners.contains(delegate)) {
			listeners.add(delegate);
		}
	}

	public void removeListener(MessageListenerDelegate delegate)
	{
		synchronized (this) {
			for (List<MessageListenerDelegate> listeners : m_listener_map.values()) {
				listeners.remove(delegate);
			}
		}
		delegate.onListenerExit();
	}

	public void sendMessage(BaseMessage msg)
	{
		List<MessageListenerDelegate> listeners;
		synchronized (this) {
			List<MessageListenerDelegate> subscribed = m_listener_map.get(msg.getMsgId());
			if (subscribed == null) {
				return;
			}
			listeners = new ArrayList<MessageListenerDelegate>(subscribed);
		}
		for (MessageListenerDelegate delegate : listeners) {
			delegate.getMessage(msg);
		}
	}
}
