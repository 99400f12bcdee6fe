package cn.jpush.im.android.helpers;

import cn.jpush.im.android.bolts.Continuation;
import cn.jpush.im.android.bolts.Task;
import cn.jpush.im.android.utils.CommonUtils;
import cn.jpush.proto.common.imcommands.ImProtocol;
import cn.jpush.proto.common.imcommands.ImRequest;

// 建群 (cmd 8) 结果: 把 IMReceiver$5 得到的群 id 交给调用方的 CreateGroupCallback
final class IMReceiver$4 implements Continuation {
    final long rid;
    final ImProtocol imProtocol;

    IMReceiver$4(long rid, ImProtocol imProtocol) {
        this.rid = rid;
        this.imProtocol = imProtocol;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ImRequest request = RequestProcessor.pendingRequests.get(this.rid);
        if (request != null && request.getCallback() != null) {
            Long groupId = (Long) task.getResult();
            CommonUtils.invokeCallback(request.getCallback(), this.imProtocol.getResponse().getCode(),
                    this.imProtocol.getResponse().getMessage().toStringUtf8(), CommonUtils.CallbackType.createGroup,
                    groupId == null ? Long.valueOf(0L) : groupId);
        }
        RequestProcessor.pendingRequests.remove(this.rid);
        return null;
    }
}
