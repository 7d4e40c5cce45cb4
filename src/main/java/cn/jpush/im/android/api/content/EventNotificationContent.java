package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** Body of a group event message. */
public class EventNotificationContent extends MessageContent {
    protected EventNotificationType eventNotificationType;

    public EventNotificationContent() {
        contentType = ContentType.eventNotification;
    }

    public enum EventNotificationType {
        group_member_exit, group_member_added, group_member_removed, group_info_updated,
        group_member_keep_silence, group_member_keep_silence_cancel
    }
}
