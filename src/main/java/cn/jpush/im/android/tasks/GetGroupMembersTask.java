/*
 * Fetches a group's member ids and stores them in the conversation manager under that group. The
 * id list becomes the callback result.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Fetches the member ids of a group and puts them into its cached conversation. */
public class GetGroupMembersTask extends ServerRequest {
    private final long gid;
    private final boolean withInfos;

    public GetGroupMembersTask(long gid, BasicCallback callback, boolean withInfos, boolean sync) {
        super("groups/members", callback, sync);
        this.gid = gid;
        // withInfos is only sent as a parameter. The reply is always parsed as a list of ids.
        this.withInfos = withInfos;
    }

    @Override
    protected Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("with_infos", withInfos);
        return params;
    }

    @Override
    protected Object onReply(String data) {
        List<Long> ids = JsonUtil.fromJson(data, new TypeToken<List<Long>>() {
        });
        if (ids != null) {
            // Done only when parsing succeeds; otherwise the stored member list is left as it was
            // and the callback receives null.
            ConversationManager.getInstance().setGroupMemberList(gid, ids);
        }
        return ids;
    }
}
