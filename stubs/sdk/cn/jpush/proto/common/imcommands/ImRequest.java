/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * a request to the IM server: command, request id (rid), token and protocol body, plus the caller's callback.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.api.BasicCallback;

public class ImRequest {

	private final int cmd;
	private final long rid;
	private final String token;
	private final Object entity;
	private BasicCallback callback;

	public ImRequest(int cmd, long rid, String token, Object entity) {
		this.cmd = cmd;
		this.rid = rid;
		this.token = token;
		this.entity = entity;
	}

	public Object getEntity() {
		return entity;
	}

	public BasicCallback getCallback() {
		return callback;
	}

	public void setCallback(BasicCallback callback) {
		this.callback = callback;
	}
}
