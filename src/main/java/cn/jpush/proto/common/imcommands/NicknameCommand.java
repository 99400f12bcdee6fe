/*
 * Command of type 4 that sets a user's nickname. buildMessage always sets the user id on a
 * MessageProtos.Nickname and adds the nickname as TextContent only when it is non-null, then wraps
 * the body in an ImRequest with code 4.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.MessageProtos;
import com.google.gson.jpush.annotations.Expose;

public class NicknameCommand extends ImCommand {

    @Expose
    long userId;

    @Expose
    String nickname;

    public NicknameCommand(long userId, String nickname, long packetId, long timestamp) {
        this.type = 4;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.userId = userId;
        this.nickname = nickname;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {
        MessageProtos.Nickname.Builder body = MessageProtos.Nickname.newBuilder().setUserId(userId);

        // With a null nickname the body carries only the user id.
        if (nickname != null) {
            body.setContent(MessageProtos.TextContent.newBuilder()
                    .setText(com.google.protobuf.jpush.b.a(nickname))
                    .build());
        }

        return new ImRequest(4, cmdId, token, body.build());
    }

    public final String getNickname() {
        return nickname;
    }
}
