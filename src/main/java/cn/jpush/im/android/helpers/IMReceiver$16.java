package cn.jpush.im.android.helpers;

import cn.jpush.im.android.IMConfigs;
import cn.jpush.proto.common.imcommands.ImProtocol;
import cn.jpush.proto.common.imcommands.LoginRequest;

import java.util.concurrent.Callable;

// 登录 (cmd 1) 成功: 记下当前用户; 回调由其后的 CompletionTask 调用
final class IMReceiver$16 implements Callable {
    final ImProtocol imProtocol;
    final LoginRequest request;

    IMReceiver$16(ImProtocol imProtocol, LoginRequest request) {
        this.imProtocol = imProtocol;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        if (this.imProtocol.getResponse().getCode() == 0) {
            IMConfigs.setUserId(this.imProtocol.getUid());
            IMConfigs.setUserName(this.request.getUserName());
        }
        return null;
    }
}
