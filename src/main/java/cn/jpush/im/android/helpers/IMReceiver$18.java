package cn.jpush.im.android.helpers;

import cn.jpush.im.android.IMConfigs;
import cn.jpush.proto.common.imcommands.ImProtocol;

import java.util.concurrent.Callable;

// 登出 (cmd 2, 无回调): 清除当前用户
final class IMReceiver$18 implements Callable {
    final ImProtocol imProtocol;

    IMReceiver$18(ImProtocol imProtocol) {
        this.imProtocol = imProtocol;
    }

    @Override
    public final Object call() throws Exception {
        if (this.imProtocol.getResponse().getCode() == 0) {
            IMConfigs.setUserId(0L);
            IMConfigs.setUserName(null);
        }
        return null;
    }
}
