/*
 * Fetches the blocked group ids and marks only groups already saved locally, saving each one
 * again. Groups missing from the reply are left as they are.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Reloads the ids of the groups whose messages are blocked and marks the local groups so. */
public class GetBlockedGroupsTask extends ServerRequest {
    public GetBlockedGroupsTask(BasicCallback callback, boolean sync) {
        super("groups/blocked", callback, sync);
    }

    @Override
    protected Map<String, Object> params() {
        return Collections.emptyMap();
    }

    @Override
    protected Object onReply(String data) {
        // If parsing gives null, nothing is changed and the callback receives null.
        List<Long> gids = JsonUtil.fromJson(data, new TypeToken<List<Long>>() {
        });
        if (gids != null) {
            for (Long gid : gids) {
                GroupEntity group = GroupDao.getGroupInfo(gid);
                // Ids with no local group record are skipped, not created.
                if (group != null) {
                    group.setBlocked(1);
                    // Passes false, true. GetNoDisturbListTask passes true, false after setting
                    // no-disturb instead.
                    GroupDao.saveGroupInfo(group, false, true);
                }
            }
        }
        return gids;
    }
}
