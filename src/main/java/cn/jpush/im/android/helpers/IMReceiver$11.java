package cn.jpush.im.android.helpers;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.util.Logger;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.internalmodel.InternalConversation;
import cn.jpush.im.android.storage.ConversationStorage;

import java.util.concurrent.Callable;

final class IMReceiver$11 implements Callable {
    final IMReceiver receiver;
    final Intent intent;
    final Context context;

    IMReceiver$11(IMReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        String targetId = this.intent.getStringExtra("target_id");
        String convType = this.intent.getStringExtra("conv_type");
        int msgId = this.intent.getIntExtra("msg_id", -1);
        InternalConversation conversation = ConversationStorage.queryConversation(ConversationType.valueOf(convType), targetId);
        if (conversation != null) {
            conversation.resetUnreadCount();
            if (EventBus.getDefault().hasSubscriberForEvent(NotificationClickEvent.class)) {
                NotificationClickEvent event = new NotificationClickEvent(conversation.getMessage(msgId));
                EventBus.getDefault().post(event);
            } else {
                Logger.info(IMReceiver.TAG, "cannot find subscriber for NotificationClickEvent,try start default launch intent!");
                Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
                IMReceiver.startLaunchIntent(this.context, launchIntent);
            }
        } else {
            Logger.warnTrace();
        }

        return null;
    }
}
