package cn.jpush.im.android.helpers;

import android.content.Context;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.internalmodel.InternalConversation;
import cn.jpush.im.android.internalmodel.InternalMessage;
import cn.jpush.im.android.storage.ConversationStorage;
import cn.jpush.im.android.utils.MessageConverter;
import cn.jpush.im.proto.IMProtos;
import cn.jpush.proto.common.imcommands.ImProtocol;

import java.util.concurrent.Callable;

// 收到消息 (cmd 14): 存入会话 (单聊以发送方为对象), 图片/语音先下载, 再通知
final class IMReceiver$15 implements Callable {
    final ImProtocol imProtocol;
    final Context context;

    IMReceiver$15(ImProtocol imProtocol, Context context) {
        this.imProtocol = imProtocol;
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        IMProtos.MsgContent content = ((IMProtos.ChatMsg) this.imProtocol.getEntity()).getContent();
        ConversationType type = ConversationType.valueOf(content.getTargetType());
        String target = type == ConversationType.single ? content.getFromId() : content.getTargetId();
        InternalMessage message = (InternalMessage) MessageConverter.toMessage(target, content, MessageDirect.receive, -1);
        if (message == null) {
            return null;
        }
        InternalConversation conversation = ConversationStorage.insertConversation(type, target);
        conversation.addMessage(message);
        if (message.getContentType() == ContentType.image || message.getContentType() == ContentType.voice) {
            IMReceiver.downloadMediaFile(this.context, message);
        } else {
            message.setStatus(MessageStatus.receive_success);
            IMReceiver.handleReceivedMessage(this.context, conversation, message);
        }
        return null;
    }
}
