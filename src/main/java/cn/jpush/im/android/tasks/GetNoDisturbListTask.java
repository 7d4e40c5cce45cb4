/*
 * Fetches the no-disturb settings and applies them in turn: the global switch, the listed users in
 * the cache, and the listed groups that exist locally. It then refreshes the conversation cache
 * and returns the parsed list.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.api.BasicCallback;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** Reloads the no-disturb settings: the global switch, and the users and groups set to no-disturb. */
public class GetNoDisturbListTask extends ServerRequest {
    public GetNoDisturbListTask(boolean sync) {
        this(null, sync);
    }

    public GetNoDisturbListTask(BasicCallback callback, boolean sync) {
        super("nodisturb/list", callback, sync);
    }

    @Override
    protected Map<String, Object> params() {
        return Collections.emptyMap();
    }

    @Override
    protected Object onReply(String data) {
        NoDisturbList list = JsonUtil.fromJson(data, NoDisturbList.class);
        // An unparseable reply changes nothing, and the callback receives null.
        if (list == null) {
            return null;
        }
        // Applied even when the reply leaves global out. For example, a reply holding only "users"
        // sets the global switch to 0.
        SessionManager.setNoDisturbGlobal(list.global);
        if (list.users != null) {
            UserInfoCache.getInstance().setMutedForUsers(new LinkedHashSet<>(list.users), true);
        }
        if (list.groups != null) {
            // A group that is not saved locally is skipped, and a group absent from the list is
            // left unchanged.
            for (Long gid : list.groups) {
                GroupEntity group = GroupDao.getGroupInfo(gid);
                if (group != null) {
                    group.setNoDisturb(1);
                    GroupDao.saveGroupInfo(group, true, false);
                }
            }
        }
        // Runs after all users and groups are updated, so the refresh sees the new states.
        ConversationCache.refreshNoDisturb();
        return list;
    }

    /**
     * Filled by JSON field name. A missing users or groups list stays null and is skipped above.
     */
    static final class NoDisturbList {
        int global;
        List<Long> users;
        List<Long> groups;
    }
}
