/*
 * Command of type 9 that sends a single user id as an ImProtos.UserId body in an ImRequest with
 * code 9, which ImCommand.parse maps back to this class.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.ImProtos;
import com.google.gson.jpush.annotations.Expose;

public class UserIdCommand extends ImCommand {

    @Expose
    long userId;

    public UserIdCommand(long userId, long packetId, long timestamp) {
        this.type = 9;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.userId = userId;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {
        ImProtos.UserId body = ImProtos.UserId.newBuilder().setUserId(userId).build();

        return new ImRequest(9, cmdId, token, body);
    }

    public final long getUserId() {
        return userId;
    }
}
