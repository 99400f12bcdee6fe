package cn.jpush.im.android.helpers;

import cn.jpush.im.android.utils.CommonUtils;
import cn.jpush.proto.common.imcommands.ImRequest;

import java.util.concurrent.Callable;

final class IMReceiver$12 implements Callable {
    final IMReceiver receiver;
    final ImRequest request;

    IMReceiver$12(IMReceiver receiver, ImRequest request) {
        this.receiver = receiver;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        if(this.request.getCallback() != null) {
            CommonUtils.invokeCallback(this.request.getCallback(), 871201, "request timeout", CommonUtils.CallbackType.basic);
        }

        return null;
    }
}
