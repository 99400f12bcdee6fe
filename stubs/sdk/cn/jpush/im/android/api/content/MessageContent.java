/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * a message's content, kept as the JSON text it is stored and sent as.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class MessageContent {

	private String json;

	protected MessageContent(String json) {
		this.json = json;
	}

	public static MessageContent fromJson(String json, ContentType type) {
		return new MessageContent(json);
	}

	public String toJson() {
		return json;
	}
}
