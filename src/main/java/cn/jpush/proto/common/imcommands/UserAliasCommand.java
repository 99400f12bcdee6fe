/*
 * Command of type 12 that sets an alias and a remark for a user. buildMessage always sets the user
 * id on an ImProtos.UserAlias, adds alias and remark only when each is non-null, and wraps the
 * body in an ImRequest with code 12.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.ImProtos;
import com.google.gson.jpush.annotations.Expose;

public class UserAliasCommand extends ImCommand {

    @Expose
    long userId;

    @Expose
    String alias;

    @Expose
    String remark;

    public UserAliasCommand(long userId, String alias, String remark, long packetId, long timestamp) {
        this.type = 12;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.userId = userId;
        this.alias = alias;
        this.remark = remark;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {
        ImProtos.UserAlias.Builder body = ImProtos.UserAlias.newBuilder().setUserId(userId);

        // Alias and remark are checked independently, so either can be sent alone; for example, a
        // null alias with a remark set sends only the user id and the remark.
        if (alias != null) {
            body.setAlias(com.google.protobuf.jpush.b.a(alias));
        }

        if (remark != null) {
            body.setRemark(com.google.protobuf.jpush.b.a(remark));
        }

        return new ImRequest(12, cmdId, token, body.build());
    }

    public final long getUserId() {
        return userId;
    }

    public final String getAlias() {
        return alias;
    }

    public final String getRemark() {
        return remark;
    }
}
