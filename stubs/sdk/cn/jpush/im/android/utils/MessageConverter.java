/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * turns a message's protocol content into a Message.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.internalmodel.InternalMessage;
import cn.jpush.im.proto.IMProtos;

public class MessageConverter {

	/** target: 会话对象 (单聊为对方用户名, 群聊为群 id); msgId -1 为未知 */
	public static Message toMessage(String target, IMProtos.MsgContent content, MessageDirect direct, int msgId) {
		if (target == null || content == null) {
			return null;
		}
		ContentType type = ContentType.valueOf(content.getMsgType());
		InternalMessage message = new InternalMessage();
		message.setId(msgId);
		message.setTargetId(target);
		message.setTargetType(ConversationType.valueOf(content.getTargetType()));
		message.setFromId(content.getFromId());
		message.setFromName(content.getFromName());
		message.setDirect(direct);
		message.setContentType(type);
		message.setContent(MessageContent.fromJson(content.getMsgBody(), type));
		message.setCreateTime(content.getCreateTime());
		return message;
	}
}
