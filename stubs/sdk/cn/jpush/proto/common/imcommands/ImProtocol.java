/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the IM part of a server response: command, user id, body (entity) and result code / message.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.IMProtos;

public class ImProtocol {

	private final int command;
	private final long uid;
	private final Object entity;
	private final IMProtos.Response response;

	public ImProtocol(int command, long uid, Object entity, IMProtos.Response response) {
		this.command = command;
		this.uid = uid;
		this.entity = entity;
		this.response = response;
	}

	public int getCommand() {
		return command;
	}

	public long getUid() {
		return uid;
	}

	public Object getEntity() {
		return entity;
	}

	public IMProtos.Response getResponse() {
		return response;
	}
}
