/*
 * Stores the refreshed name and appKey under the user's uid through
 * UserChangeNotifier.notifyChanged, so later lookups see the new name. The log tag is the simple
 * class name of the handler that created the callback.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.UserChangeNotifier;
import cn.jpush.im.android.chatroom.UserEntry;

/** After the signed-in user's own info was refetched (event 40): takes the new name into the user lookup. */
final class UserInfoCallback extends GetUserInfoCallback {
    private final String tag;

    UserInfoCallback(GroupMemberHandler handler) {
        tag = handler.getClass().getSimpleName();
    }

    @Override
    public void gotResult(int status, String desc, UserInfo info) {
        // Info that is not a UserEntry is logged the same way as a failed status.
        if (status == 0 && info instanceof UserEntry) {
            UserEntry me = (UserEntry) info;
            UserChangeNotifier.notifyChanged(me.getUserName(), me.getAppKey(), me.getUserID());
        } else {
            Logger.warn(tag, "own info not refreshed: " + status + " " + desc);
        }
    }
}
