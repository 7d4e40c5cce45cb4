/*
 * Requests one user's info, either by uid or by username and appKey, and returns the parsed entry.
 * onReply itself saves nothing; with notifyChange it reports the reply's name, appKey and id to
 * UserChangeNotifier.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.UserChangeNotifier;

import java.util.HashMap;
import java.util.Map;

/** Fetches one user's info by uid or by username and appKey; notifyChange also records it as the uid's current name. */
public class GetUserInfoTask extends ServerRequest {
    private final Map<String, Object> params = new HashMap<>();
    private final boolean notifyChange;

    public GetUserInfoTask(long uid, GetUserInfoCallback callback, boolean notifyChange, boolean withFriendInfo, boolean sync) {
        super("users/info", callback, sync);
        this.notifyChange = notifyChange;
        params.put("uid", uid);
        // The uid form sends only uid and with_friend. The other constructor sends username and
        // appkey instead.
        params.put("with_friend", withFriendInfo);
    }

    public GetUserInfoTask(String username, String appKey, GetUserInfoCallback callback, boolean notifyChange,
                           boolean withFriendInfo, boolean sync) {
        super("users/info", callback, sync);
        this.notifyChange = notifyChange;
        params.put("username", username);
        params.put("appkey", appKey);
        params.put("with_friend", withFriendInfo);
    }

    @Override
    protected Map<String, Object> params() {
        return params;
    }

    @Override
    protected Object onReply(String data) {
        UserEntry user = JsonUtil.fromJson(data, UserEntry.class);
        // The values reported come from the reply, not from the request parameters.
        if (user != null && notifyChange) {
            UserChangeNotifier.notifyChanged(user.getUserName(), user.getAppKey(), user.getUserID());
        }
        return user;
    }
}
