/*
 * Command of type 1 that carries a title and content. buildMessage puts them, together with the
 * version, into an AccountProtos.Profile, skipping each string that is null, and wraps it in an
 * ImRequest with code 1.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.AccountProtos;
import com.google.gson.jpush.annotations.Expose;

public class ProfileCommand extends ImCommand {

    @Expose
    String title;

    @Expose
    String content;

    @Expose
    int version;

    /**
     * The timestamp is not set here and stays 0, so toPacket builds this request with cmdId 0;
     * version is always 1.
     */
    public ProfileCommand(String title, String content, long packetId) {
        this.type = 1;
        this.packetId = packetId;
        this.title = title;
        this.content = content;
        this.version = 1;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {
        AccountProtos.Profile.Builder body = AccountProtos.Profile.newBuilder().setVersion(version);

        if (title != null) {
            body.setTitle(com.google.protobuf.jpush.b.a(title));
        }

        if (content != null) {
            body.setContent(com.google.protobuf.jpush.b.a(content));
        }

        return new ImRequest(1, cmdId, token, body.build());
    }

    public final String getTitle() {
        return title;
    }

    public final String getContent() {
        return content;
    }
}
