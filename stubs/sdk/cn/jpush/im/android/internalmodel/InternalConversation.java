/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * one conversation (single chat with a user, or a group) and its messages, kept in memory.
 */
package cn.jpush.im.android.internalmodel;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.List;

public class InternalConversation {

	private final ConversationType type;
	private final String targetId;
	private final List<InternalMessage> messages = new ArrayList<InternalMessage>();
	private int unreadCount;

	public InternalConversation(ConversationType type, String targetId) {
		this.type = type;
		this.targetId = targetId;
	}

	/** 加入一条消息, 给它编号; 收到的消息计入未读 */
	public synchronized void addMessage(InternalMessage message) {
		message.setId(messages.size() + 1);
		message.setTargetId(targetId);
		message.setTargetType(type);
		messages.add(message);
		if (message.getDirect() == MessageDirect.receive) {
			unreadCount++;
		}
	}

	public synchronized Message getMessage(int id) {
		for (InternalMessage m : messages) {
			if (m.getId() == id) {
				return m;
			}
		}
		return null;
	}

	public synchronized int getUnReadMsgCnt() {
		return unreadCount;
	}

	public synchronized void resetUnreadCount() {
		unreadCount = 0;
	}

	public synchronized void updateMessageStatus(Message message, MessageStatus status) {
		InternalMessage m = (InternalMessage) getMessage(message.getId());
		if (m != null) {
			m.setStatus(status);
		}
	}

	public synchronized void updateMessageTimestamp(Message message, long time) {
		InternalMessage m = (InternalMessage) getMessage(message.getId());
		if (m != null) {
			m.setCreateTime(time);
		}
	}

	/** 系统事件消息 (群成员变动) */
	public synchronized Message createEventMessage(InternalEventNotificationContent content, String fromId,
			String fromName) {
		InternalMessage m = new InternalMessage();
		m.setFromId(fromId);
		m.setFromName(fromName);
		m.setDirect(MessageDirect.receive);
		m.setContent(content);
		m.setContentType(ContentType.eventNotification);
		m.setStatus(MessageStatus.receive_success);
		m.setCreateTime(System.currentTimeMillis());
		addMessage(m);
		return m;
	}
}
