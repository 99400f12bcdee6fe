/*
 * Command of type 10 that carries a group id and a list of user ids. buildMessage packs them into
 * an ImProtos.GroupMembers body, with the list size as the user count, and wraps it in an
 * ImRequest with the same code 10 that ImCommand.parse maps back to this class.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.ImProtos;
import com.google.gson.jpush.annotations.Expose;

import java.util.List;

public class GroupMembersCommand extends ImCommand {

    @Expose
    long groupId;

    @Expose
    List<Long> userIds;

    public GroupMembersCommand(long groupId, List<Long> userIds, long packetId, long timestamp) {
        this.type = 10;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.groupId = groupId;
        this.userIds = userIds;
    }

    @Override
    protected final ImRequest buildMessage(long cmdId, String token) {
        // userIds must not be null, because its size is read here; for userIds [5, 7] the body
        // holds both ids and a user count of 2.
        ImProtos.GroupMembers body = ImProtos.GroupMembers.newBuilder().setGroupId(groupId)
                .addAllUserIds(userIds)
                .setUserCount(userIds.size())
                .build();
        return new ImRequest(10, cmdId, token, body);
    }

    public final long getGroupId() {
        return groupId;
    }
}
