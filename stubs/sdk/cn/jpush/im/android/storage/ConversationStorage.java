/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the conversations of the logged-in user, kept in memory (the SDK keeps them in its database).
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.internalmodel.InternalConversation;

import java.util.HashMap;
import java.util.Map;

public class ConversationStorage {

	private static final Map<String, InternalConversation> conversations = new HashMap<String, InternalConversation>();

	/** 查询会话, 没有时为 null */
	public static synchronized InternalConversation queryConversation(ConversationType type, String targetId) {
		return conversations.get(type + ":" + targetId);
	}

	/** 取得会话, 没有时新建 */
	public static synchronized InternalConversation insertConversation(ConversationType type, String targetId) {
		InternalConversation conversation = conversations.get(type + ":" + targetId);
		if (conversation == null) {
			conversation = new InternalConversation(type, targetId);
			conversations.put(type + ":" + targetId, conversation);
		}
		return conversation;
	}
}
