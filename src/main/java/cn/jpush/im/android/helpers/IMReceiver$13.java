package cn.jpush.im.android.helpers;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.utils.CommonUtils;
import cn.jpush.proto.common.imcommands.ImRequest;

import java.util.concurrent.Callable;

final class IMReceiver$13 implements Callable {
    final IMReceiver receiver;
    final ImRequest request;

    IMReceiver$13(IMReceiver receiver, ImRequest request) {
        this.receiver = receiver;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        CreateGroupCallback callback = (CreateGroupCallback)this.request.getCallback();
        if(callback != null) {
            CommonUtils.invokeCallback(callback, 871201, "request timeout", CommonUtils.CallbackType.createGroup, Long.valueOf(0L));
        }

        return null;
    }
}
