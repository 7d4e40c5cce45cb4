/*
 * Requests one group's info by gid and saves the parsed group through GroupDao, then returns it as
 * the callback result.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.e.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/** Fetches a group's info and saves it locally (with its no-disturb and blocked states when withStates). */
public class GetGroupInfoTask extends ServerRequest {
    private final Map<String, Object> params = new HashMap<>();
    private final boolean withStates;

    public GetGroupInfoTask(long gid, GetGroupInfoCallback callback, boolean withMembers, boolean sync) {
        // The four-argument form fixes withStates to false.
        this(gid, callback, withMembers, false, sync);
    }

    public GetGroupInfoTask(long gid, GetGroupInfoCallback callback, boolean withMembers, boolean withStates,
                            boolean sync) {
        super("groups/info", callback, sync);
        this.withStates = withStates;
        params.put("gid", gid);
        // withMembers is only sent to the server; onReply parses the same group type either way.
        params.put("with_members", withMembers);
    }

    @Override
    protected Map<String, Object> params() {
        return params;
    }

    @Override
    protected Object onReply(String data) {
        GroupEntity group = JsonUtil.fromJson(data, GroupEntity.class);
        if (group != null) {
            // withStates is passed for both flags, so the two states are saved together or not at
            // all.
            GroupDao.saveGroupInfo(group, withStates, withStates);
        }
        return group;
    }
}
