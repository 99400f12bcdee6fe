/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the content of a group event message: the event and the user names it concerns.
 */
package cn.jpush.im.android.internalmodel;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalEventNotificationContent extends EventNotificationContent {

	public InternalEventNotificationContent(EventNotificationType type, List<String> userNames) {
		this(type, userNames, false);
	}

	/** containsOwner: 事件涉及当前用户自己 */
	public InternalEventNotificationContent(EventNotificationType type, List<String> userNames, boolean containsOwner) {
		super(json(type, userNames, containsOwner));
	}

	private static String json(EventNotificationType type, List<String> userNames, boolean containsOwner) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event_type", type.toString());
		map.put("user_names", userNames);
		map.put("contains_owner", containsOwner);
		return JsonUtils.toJson(map);
	}
}
