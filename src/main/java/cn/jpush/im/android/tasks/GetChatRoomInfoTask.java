/*
 * Requests info for a set of chat rooms and hands back the parsed list. Nothing is stored locally.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.chatroom.ChatRoomDetail;
import cn.jpush.im.android.e.JsonUtil;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Fetches chat rooms' infos; the result is a List of ChatRoomInfo (ChatRoomDetail). */
public class GetChatRoomInfoTask extends ServerRequest {
    private final List<Long> roomIds;

    public GetChatRoomInfoTask(Collection<Long> roomIds, RequestCallback callback, boolean sync) {
        super("chatroom/info", callback, sync);
        // Copies the ids, so later changes to the caller's collection do not change the request.
        this.roomIds = new ArrayList<>(roomIds);
    }

    @Override
    protected Map<String, Object> params() {
        return Collections.singletonMap("room_ids", roomIds);
    }

    @Override
    protected Object onReply(String data) {
        List<ChatRoomDetail> rooms = JsonUtil.fromJson(data, new TypeToken<List<ChatRoomDetail>>() {
        });
        // Copies the ChatRoomDetail list into a List of ChatRoomInfo. A failed parse gives null.
        return rooms == null ? null : new ArrayList<ChatRoomInfo>(rooms);
    }
}
