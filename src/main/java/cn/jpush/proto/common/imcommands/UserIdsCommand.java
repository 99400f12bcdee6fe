/*
 * Command of type 11 that holds a group id and a list of user ids. They are built into an
 * ImProtos.UserIds, with the list size as the user count, and wrapped in an ImRequest with code
 * 11.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.ImProtos;
import com.google.gson.jpush.annotations.Expose;

import java.util.List;

public class UserIdsCommand extends ImCommand {

    @Expose
    long groupId;

    @Expose
    List<Long> userIds;

    public UserIdsCommand(long groupId, List<Long> userIds, long packetId, long timestamp) {
        this.type = 11;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.groupId = groupId;
        this.userIds = userIds;
    }

    @Override
    final ImRequest buildMessage(long cmdId, String token) {
        // userIds must not be null, since size() is read before the ids are added; three ids give
        // a user count of 3.
        ImProtos.UserIds body = ImProtos.UserIds.newBuilder().setGroupId(groupId)
                .setUserCount(userIds.size())
                .addAllUserIds(userIds)
                .build();
        return new ImRequest(11, cmdId, token, body);
    }

    public final long getGroupId() {
        return groupId;
    }
}
