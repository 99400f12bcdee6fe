package cn.jpush.im.android.helpers;

import cn.jpush.im.android.IMConfigs;
import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.proto.IMProtos;
import cn.jpush.proto.common.imcommands.CreateGroupRequest;
import cn.jpush.proto.common.imcommands.ImProtocol;

import java.util.concurrent.Callable;

// 建群 (cmd 8) 成功: 保存新群 (自己是群主), 返回群 id; 失败返回 0
final class IMReceiver$5 implements Callable {
    final ImProtocol imProtocol;
    final CreateGroupRequest request;

    IMReceiver$5(ImProtocol imProtocol, CreateGroupRequest request) {
        this.imProtocol = imProtocol;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        if (this.imProtocol.getResponse().getCode() != 0) {
            return Long.valueOf(0L);
        }
        long groupId = ((IMProtos.CreateGroup) this.imProtocol.getEntity()).getGid();
        GroupStorage.insertGroup(groupId, IMConfigs.getUserName());
        return Long.valueOf(groupId);
    }
}
