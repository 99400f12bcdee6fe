package cn.jpush.im.android.helpers;

import android.content.Context;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.internalmodel.InternalConversation;

import java.util.concurrent.Callable;

// 收到的消息已存好: 发 MessageEvent, 显示通知
final class IMReceiver$17 implements Callable {
    final InternalConversation conversation;
    final Message message;
    final Context context;

    IMReceiver$17(InternalConversation conversation, Message message, Context context) {
        this.conversation = conversation;
        this.message = message;
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        IMReceiver.postMessageEvent(this.message);
        IMReceiver.showNotification(this.context, this.message);
        return null;
    }
}
