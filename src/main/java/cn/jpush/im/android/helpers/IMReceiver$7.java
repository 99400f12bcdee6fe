package cn.jpush.im.android.helpers;

import cn.jpush.im.android.request.AddGroupMembersRequest;
import cn.jpush.proto.common.imcommands.ImProtocol;

import java.util.concurrent.Callable;

// 添加群成员 (cmd 10) 成功: 更新本地群成员并发群事件消息 (自己发起的群事件不会再由服务器推送); 回调由其后的 CompletionTask 调用
final class IMReceiver$7 implements Callable {
    final ImProtocol imProtocol;
    final AddGroupMembersRequest request;

    IMReceiver$7(ImProtocol imProtocol, AddGroupMembersRequest request) {
        this.imProtocol = imProtocol;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        if (this.imProtocol.getResponse().getCode() == 0) {
            IMReceiver.processGroupMemberAdd(this.request.getGroupId(), this.request.getUserNames(),
                    (int) (System.currentTimeMillis() / 1000L));
        }
        return null;
    }
}
