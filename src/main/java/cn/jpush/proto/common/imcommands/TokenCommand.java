/*
 * Command of type 2 that sends a token string in an AccountProtos.Token body, wrapped in an
 * ImRequest with code 2.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.AccountProtos;
import com.google.gson.jpush.annotations.Expose;

public class TokenCommand extends ImCommand {

    @Expose
    String token;

    public TokenCommand(String token, long packetId, long timestamp) {
        this.type = 2;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.token = token;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {

        AccountProtos.Token.Builder body = AccountProtos.Token.newBuilder();

        // this.token is the payload, while the token parameter is the request token handed to
        // ImRequest; a null payload leaves the body empty.
        if (this.token != null) {
            body.setToken(com.google.protobuf.jpush.b.a(this.token));
        }

        return new ImRequest(2, cmdId, token, body.build());
    }
}
