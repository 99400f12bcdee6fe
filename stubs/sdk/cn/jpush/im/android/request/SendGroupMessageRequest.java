/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the request to the IM server to send a message (cmd 4, 发群聊消息): its target and content.
 */
package cn.jpush.im.android.request;

import cn.jpush.im.proto.IMProtos;
import cn.jpush.proto.common.imcommands.ImRequest;

public class SendGroupMessageRequest extends ImRequest {

	private final String target;

	/** target: 群 id */
	public SendGroupMessageRequest(long rid, String token, String target, IMProtos.MsgContent msgContent) {
		super(4, rid, token, msgContent);
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public IMProtos.MsgContent getMsgContent() {
		return (IMProtos.MsgContent) getEntity();
	}
}
