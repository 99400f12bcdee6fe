/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * a single-chat text message. Written from the app's callers only.
 */
package cn.jpush.im.android.api.model;

/**
 * 单聊文本消息
 */
public class Message {

	private final String targetID;
	private final String text;

	public Message(String targetID, String text) {
		this.targetID = targetID;
		this.text = text;
	}

	/** 接收方用户名 */
	public String getTargetID() {
		return targetID;
	}

	public String getText() {
		return text;
	}
}
