package cn.jpush.im.android.helpers;

import cn.jpush.android.util.Logger;
import cn.jpush.proto.common.imcommands.ImProtocol;
import cn.jpush.proto.common.imcommands.ModifyGroupRequest;

import java.util.concurrent.Callable;

// 修改群信息 (cmd 9) 的结果: 本地无群资料/用户资料可更新, 只记录; 回调由其后的 CompletionTask 调用
final class IMReceiver$6 implements Callable {
    final ImProtocol imProtocol;
    final ModifyGroupRequest request;

    IMReceiver$6(ImProtocol imProtocol, ModifyGroupRequest request) {
        this.imProtocol = imProtocol;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        Logger.debug(IMReceiver.TAG, "cmd " + this.imProtocol.getCommand() + " response code = "
                + this.imProtocol.getResponse().getCode());
        return null;
    }
}
