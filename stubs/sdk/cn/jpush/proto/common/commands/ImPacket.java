/*
 * Stand-in for the JPush SDK's protocol classes (cn.jpush.proto), which are not on a public registry:
 * an IM request packed for sending.
 */
package cn.jpush.proto.common.commands;

import cn.jpush.proto.common.imcommands.ImRequest;

public class ImPacket {

	private final long packetId;
	private final ImRequest request;

	public ImPacket(long packetId, ImRequest request) {
		this.packetId = packetId;
		this.request = request;
	}
}
