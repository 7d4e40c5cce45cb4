package cn.jpush.im.android.chatroom;

import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.content.EventNotificationContent;

import java.util.List;

/** Body of a group event message: who did what to which members of which group. */
public class EventNotification extends EventNotificationContent {
    private final long groupId;
    private final long operatorUid;
    private final List<Long> userIds;
    private final List<String> userNames;
    /** Whether the signed-in user is among the users the event is about. */
    private final boolean involvesMe;
    private final List<Long> memberIds;

    public EventNotification(long groupId, long operatorUid, EventNotificationType type, List<Long> userIds,
                             List<String> userNames, boolean involvesMe, List<Long> memberIds) {
        this.groupId = groupId;
        this.operatorUid = operatorUid;
        this.eventNotificationType = type;
        this.userIds = userIds;
        this.userNames = userNames;
        this.involvesMe = involvesMe;
        this.memberIds = memberIds;
    }

    /** Null when the event has no type or is about no user. */
    public static EventNotification create(long groupId, long operatorUid, EventNotificationType type,
                                           List<Long> userIds, List<String> userNames, List<Long> memberIds) {
        if (type == null || userIds == null || userIds.isEmpty()) {
            return null;
        }
        return new EventNotification(groupId, operatorUid, type, userIds, userNames,
                userIds.contains(SessionManager.getMyUid()), memberIds);
    }
}
