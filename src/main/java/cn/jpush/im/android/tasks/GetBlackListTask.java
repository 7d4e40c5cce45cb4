/*
 * Fetches the blacklisted uids, flags each of them in the user cache, and returns the list as the
 * callback result.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** Reloads the blacklist (uids) and flags those users in the user cache. */
public class GetBlackListTask extends ServerRequest {
    public GetBlackListTask(BasicCallback callback, boolean sync) {
        super("blacklist/list", callback, sync);
    }

    @Override
    protected Map<String, Object> params() {
        return Collections.emptyMap();
    }

    @Override
    protected Object onReply(String data) {
        // If parsing gives null, the cache is not touched and the callback receives null.
        List<Long> uids = JsonUtil.fromJson(data, new TypeToken<List<Long>>() {
        });
        if (uids != null) {
            // The LinkedHashSet drops duplicate uids before they reach the cache.
            UserInfoCache.getInstance().setFlagForUsers(new LinkedHashSet<>(uids), true);
        }
        return uids;
    }
}
