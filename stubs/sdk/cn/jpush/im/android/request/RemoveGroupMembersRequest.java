/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the request to the IM server to 移除群成员 (cmd 11): the group and the user names.
 */
package cn.jpush.im.android.request;

import cn.jpush.proto.common.imcommands.ImRequest;

import java.util.List;

public class RemoveGroupMembersRequest extends ImRequest {

	private final long groupId;
	private final List<String> userNames;

	public RemoveGroupMembersRequest(long rid, String token, long groupId, List<String> userNames, Object entity) {
		super(11, rid, token, entity);
		this.groupId = groupId;
		this.userNames = userNames;
	}

	public long getGroupId() {
		return groupId;
	}

	public List<String> getUserNames() {
		return userNames;
	}
}
