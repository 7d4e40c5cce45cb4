/*
 * Requests the infos of every group keyed in the caller's map in one batch. Each group in the
 * reply is written locally and attached to the map entry with the same id. The caller's map is
 * changed in place and handed back as the result, and the batch callback casts it back.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Fetches the infos of several groups at once, saves them and fills the request's entries. */
public class GetGroupInfoListTask extends ServerRequest {
    private final String user;
    /**
     * The map passed in is both the gid list for the request and the result that gets filled in.
     */
    private final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups;

    public GetGroupInfoListTask(String user, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups,
                                GetGroupInfoInBatchCallback callback, boolean sync) {
        super("groups/info_batch", callback, sync);
        this.user = user;
        this.groups = groups;
    }

    @Override
    protected Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("user", user);
        // Copies the keys, so the request sends each gid once.
        params.put("gids", new ArrayList<>(groups.keySet()));
        return params;
    }

    @Override
    protected Object onReply(String data) {
        List<GroupEntity> infos = JsonUtil.fromJson(data, new TypeToken<List<GroupEntity>>() {
        });
        if (infos != null) {
            for (GroupEntity info : infos) {
                // Every returned group is saved, even one whose id has no entry in the map.
                GroupDao.insertOrUpdateGroup(info);
                GetGroupInfoListTaskMng.GroupEntity entry = groups.get(info.getGroupID());
                // An entry the reply does not mention keeps whatever info it had.
                if (entry != null) {
                    entry.info = info;
                }
            }
        }
        // Returns the same map even when parsing fails, so the callback then sees it unchanged. If
        // the request itself fails, run passes null instead.
        return groups;
    }

    public abstract static class GetGroupInfoInBatchCallback extends BasicCallback {
        public abstract void gotResult(int status, String desc, Map<Long, GetGroupInfoListTaskMng.GroupEntity> infos);

        @Override
        public void gotResult(int status, String desc) {
            // The two-argument form forwards with null infos.
            gotResult(status, desc, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(int status, String desc, Object data) {
            // Unchecked cast of the result from onReply, which is either the request's map or
            // null.
            gotResult(status, desc, (Map<Long, GetGroupInfoListTaskMng.GroupEntity>) data);
        }
    }
}
