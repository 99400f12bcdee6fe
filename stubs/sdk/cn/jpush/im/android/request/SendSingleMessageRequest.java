/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the request to the IM server to send a message (cmd 3, 发单聊消息): its target and content.
 */
package cn.jpush.im.android.request;

import cn.jpush.im.proto.IMProtos;
import cn.jpush.proto.common.imcommands.ImRequest;

public class SendSingleMessageRequest extends ImRequest {

	private final String target;

	/** target: 对方用户名 */
	public SendSingleMessageRequest(long rid, String token, String target, IMProtos.MsgContent msgContent) {
		super(3, rid, token, msgContent);
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public IMProtos.MsgContent getMsgContent() {
		return (IMProtos.MsgContent) getEntity();
	}
}
