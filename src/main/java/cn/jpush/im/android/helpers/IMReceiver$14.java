package cn.jpush.im.android.helpers;

import cn.jpush.im.proto.IMProtos;

import java.util.concurrent.Callable;

// 群事件 (cmd 13): 9 退群, 10 加成员, 11 移除成员
final class IMReceiver$14 implements Callable {
    final IMProtos.EventNotification notification;

    IMReceiver$14(IMProtos.EventNotification notification) {
        this.notification = notification;
    }

    @Override
    public final Object call() throws Exception {
        long groupId = this.notification.getGid();
        int time = this.notification.getCtime();
        switch (this.notification.getEventType()) {
        case 9:
            IMReceiver.processGroupMemberExit(groupId, this.notification.getToUsernameList(), time);
            break;
        case 10:
            IMReceiver.processGroupMemberAdd(groupId, this.notification.getToUsernameList(), time);
            break;
        case 11:
            IMReceiver.processGroupMemberRemoval(groupId, this.notification.getToUsernameList(), time);
            break;
        default:
            break;
        }
        return null;
    }
}
