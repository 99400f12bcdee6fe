/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the task that fetches a group's member list from the IM server. There is no IM server here, so it only logs.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.android.util.Logger;
import cn.jpush.im.api.BasicCallback;

public class GetGroupMembersTask {

	private final long groupId;

	/**
	 * The callback is never called here, unlike the SDK's task, which reports its result through
	 * it.
	 */
	public GetGroupMembersTask(long groupId, BasicCallback callback, boolean isSync) {
		this.groupId = groupId;
	}

	public void execute() {
		Logger.info("GetGroupMembersTask", "no IM server: members of group " + groupId + " not fetched");
	}
}
