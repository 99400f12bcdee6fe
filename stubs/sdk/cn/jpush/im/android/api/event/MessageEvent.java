/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the event posted on EventBus for a received message.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

	private final Message message;

	public MessageEvent(Message message) {
		this.message = message;
	}
}
