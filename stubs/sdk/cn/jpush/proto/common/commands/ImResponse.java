/*
 * Stand-in for the JPush SDK's protocol classes (cn.jpush.proto), which are not on a public registry:
 * a push-server response that carries an IM protocol.
 */
package cn.jpush.proto.common.commands;

import cn.jpush.proto.common.imcommands.ImProtocol;

public class ImResponse extends JPushResponse {

	private final ImProtocol imProtocol;

	public ImResponse(int code, Head head, ImProtocol imProtocol) {
		super(code, head);
		this.imProtocol = imProtocol;
	}

	public ImProtocol getImProtocol() {
		return imProtocol;
	}
}
