/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the content of a group event message (members added, removed, left).
 */
package cn.jpush.im.android.api.content;

public class EventNotificationContent extends MessageContent {

	public enum EventNotificationType {
		group_member_added, group_member_removed, group_member_exit
	}

	protected EventNotificationContent(String json) {
		super(json);
	}
}
