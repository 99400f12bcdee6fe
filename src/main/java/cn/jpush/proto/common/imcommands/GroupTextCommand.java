/*
 * Command of type 3 that sends text to a group. The group id is always set on a
 * MessageProtos.GroupText builder, the text is added as TextContent only when present, and the
 * result is wrapped in an ImRequest with code 3.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.MessageProtos;
import com.google.gson.jpush.annotations.Expose;

public class GroupTextCommand extends ImCommand {

    public static final String CLASS_NAME = GroupTextCommand.class.getName();

    @Expose
    long groupId;

    @Expose
    String text;

    public GroupTextCommand(long groupId, String text, long packetId, long timestamp) {
        this.type = 3;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.groupId = groupId;
        this.text = text;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {
        MessageProtos.GroupText.Builder sendMsg = MessageProtos.GroupText.newBuilder().setGroupId(groupId);

        // A null text yields a GroupText with only the group id and no content; a non-null text is
        // passed through b.a before it is set.
        if (text != null) {
            MessageProtos.TextContent body = MessageProtos.TextContent.newBuilder()
                    .setText(com.google.protobuf.jpush.b.a(text))
                    .build();
            sendMsg.setContent(body);
        }

        return new ImRequest(3, cmdId, token, sendMsg.build());
    }

    public final String getText() {
        return text;
    }
}
