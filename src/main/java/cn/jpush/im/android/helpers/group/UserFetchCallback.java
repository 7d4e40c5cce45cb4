/*
 * Holds the event and its operator until the user lookup answers. On success it passes the fetched
 * info, as a UserEntry, to GroupMemberHandler.handleMessageRetract. On a non-zero status or
 * missing info it logs the message id and the retraction goes no further.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;

/** Continues a message retraction once the unknown user of its conversation has been fetched. */
final class UserFetchCallback extends GetUserInfoCallback {
    private final ContactProtocolEvent event;
    private final UserEntry operator;

    UserFetchCallback(ContactProtocolEvent event, UserEntry operator) {
        this.event = event;
        this.operator = operator;
    }

    @Override
    public void gotResult(int status, String desc, UserInfo info) {
        // Requires both a zero status and non-null info.
        if (status == 0 && info != null) {
            GroupMemberHandler.handleMessageRetract(event, operator, (UserEntry) info);
        } else {
            Logger.warn("UserFetchCallback", "retract of " + event.getMsgId() + " dropped: " + status + " " + desc);
        }
    }
}
