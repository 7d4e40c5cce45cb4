/*
 * Fetches the friend list and saves every parsed entry into the user cache in one call. The list
 * becomes the callback result.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Reloads the friend list and stores the friends (with their note names) in the user cache. */
public class GetFriendListTask extends ServerRequest {
    public GetFriendListTask(BasicCallback callback, boolean sync) {
        super("friends/list", callback, sync);
    }

    @Override
    protected Map<String, Object> params() {
        return Collections.emptyMap();
    }

    @Override
    protected Object onReply(String data) {
        // If parsing gives null, nothing is saved and the callback receives null.
        List<UserEntry> friends = JsonUtil.fromJson(data, new TypeToken<List<UserEntry>>() {
        });
        if (friends != null) {
            // The four flags are passed through to saveUsers unchanged.
            UserInfoCache.saveUsers(friends, true, true, true, false);
        }
        return friends;
    }
}
