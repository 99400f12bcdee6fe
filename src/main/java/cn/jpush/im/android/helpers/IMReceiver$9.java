package cn.jpush.im.android.helpers;

import cn.jpush.android.util.Logger;
import cn.jpush.proto.common.imcommands.ImProtocol;
import cn.jpush.proto.common.imcommands.GetUserInfoRequest;

import java.util.concurrent.Callable;

// 取用户信息 (cmd 12) 的结果: 本地无群资料/用户资料可更新, 只记录; 回调由其后的 CompletionTask 调用
final class IMReceiver$9 implements Callable {
    final ImProtocol imProtocol;
    final GetUserInfoRequest request;

    IMReceiver$9(ImProtocol imProtocol, GetUserInfoRequest request) {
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
