/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * a single-chat text message. Written from the app's callers and the SDK parts in src/main/java/cn/jpush.
 */
package cn.jpush.im.android.api.model;

/**
 * 单聊文本消息
 */
public class Message {

	private final String targetID;
	private final String text;
	private final UserInfo fromUser;

	public Message(String targetID, String text) {
		this(targetID, text, null);
	}

	public Message(String targetID, String text, UserInfo fromUser) {
		this.targetID = targetID;
		this.text = text;
		this.fromUser = fromUser;
	}

	/** 发送方 (发送时登录的用户, 未登录时为 null) */
	public UserInfo getFromUser() {
		return fromUser;
	}

	/** 接收方用户名 */
	public String getTargetID() {
		return targetID;
	}

	public String getText() {
		return text;
	}

	// 以下为 IM 内部 (IMReceiver 等) 读取的成员; 本地创建的消息是单聊文本消息

	protected int id;
	protected cn.jpush.im.android.api.enums.ContentType contentType = cn.jpush.im.android.api.enums.ContentType.text;
	protected cn.jpush.im.android.api.enums.ConversationType targetType = cn.jpush.im.android.api.enums.ConversationType.single;

	/** 会话内的消息编号 */
	public int getId() {
		return id;
	}

	public cn.jpush.im.android.api.enums.ContentType getContentType() {
		return contentType;
	}

	public cn.jpush.im.android.api.enums.ConversationType getTargetType() {
		return targetType;
	}
}
