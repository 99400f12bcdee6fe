/*
 * Base type for IM commands: each subclass fixes its type code in its constructor, keeps its
 * payload in fields and implements buildMessage to turn them into an ImRequest. toPacket wraps
 * that request in an ImPacket keyed by packetId, toJson serializes the command with the shared
 * Gson, and parse rebuilds a subclass from JSON using the same type codes.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.api.BasicCallback;
import cn.jpush.proto.common.commands.ImPacket;
import com.google.gson.jpush.Gson;
import com.google.gson.jpush.annotations.Expose;

public abstract class ImCommand {

    protected static Gson gson = new Gson();

    @Expose
    protected long packetId = 0;

    @Expose
    protected long timestamp = 0;

    protected int type;

    protected BasicCallback callback;

    public final String toJson() {
        return gson.a(this).toString();
    }

    // 将命令封装为请求包
    public final ImPacket toPacket(String token) {
        // The command's timestamp is passed as cmdId, so a command whose timestamp is still 0
        // builds a request with cmdId 0.
        ImRequest body = buildMessage(timestamp, token);
        return new ImPacket(packetId, body);
    }

    // 根据命令类型从 JSON 还原命令
    public static ImCommand parse(String json, int type) {

        Class cls = null;

        // Each case must match the type code that a subclass sets in its constructor; for example,
        // 10 selects GroupMembersCommand.
        switch (type) {
            case 4:
                cls = NicknameCommand.class;
                break;
            case 12:
                cls = UserAliasCommand.class;
                break;
            case 3:
                cls = GroupTextCommand.class;
                break;
            case 8:
                cls = SendTextCommand.class;
                break;
            case 9:
                cls = UserIdCommand.class;
                break;
            case 10:
                cls = GroupMembersCommand.class;
                break;
            case 11:
                cls = UserIdsCommand.class;
                break;
            case 1:
                cls = ProfileCommand.class;
                break;
            case 2:
                cls = TokenCommand.class;
                break;
            // An unknown type only prints a message and leaves cls null, so parse returns null
            // instead of throwing.
            default:
                System.out.println("Unhandled command - " + type);
                break;
        }

        ImCommand cmd = null;
        if (cls != null) {
            cmd = (ImCommand) gson.fromJson(json, cls);
        }
        return cmd;
    }

    abstract ImRequest buildMessage(long cmdId, String token);

    public final int getType() {
        return type;
    }

    public final void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    public final BasicCallback getCallback() {
        return callback;
    }
}
