/*
 * Holds chat-room details that can start as just a room id and be completed later by copyFrom;
 * ChatRoomConversation uses it as its placeholder. getOwnerInfo looks up the room owner in two
 * ways. If the owner uid is still 0, it fetches the room info, caches the uid and then requests
 * the user with GetUserInfoTask. Otherwise it asks UserChangeNotifier directly. In both paths the
 * result goes back through the caller's callback.
 */
package cn.jpush.im.android.chatroom;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.UserChangeNotifier;

import java.util.Collections;
import java.util.List;

public final class ChatRoomDetail extends ChatRoomInfo {
    /**
     * Feature key checked by getOwnerInfo, built once in the static block below.
     */
    private static final String strings;

    static {
        String encryptStr = "";
        int m, j = encryptStr.toCharArray().length;
        char[] ca = encryptStr.toCharArray();
        for (m = 0; m < j; m++) {
            switch (m % 5) {
                case 0:
                    ca[m] = (char) (ca[m] ^ 64);
                    break;
                case 1:
                    ca[m] = (char) (ca[m] ^ 33);
                    break;
                case 2:
                    ca[m] = (char) (ca[m] ^ 97);
                    break;
                case 3:
                    ca[m] = (char) (ca[m] ^ 51);
                    break;
                default:
                    ca[m] = (char) (ca[m] ^ 23);
                    break;
            }
        }
        // Interned so that equal texts share one pooled instance.
        strings = new String(ca).intern();
    }

    public ChatRoomDetail(long targetId) {
        // Only the room id is set; every other field keeps its default until setName or copyFrom
        // fills it.
        this.roomID = targetId;
    }

    /**
     * Copies every descriptive field except roomID, so the target keeps its own id; the copied
     * name also overwrites one set earlier through setName.
     */
    final void copyFrom(ChatRoomDetail info) {
        this.name = info.name;
        this.appkey = info.appkey;
        this.ownerUID = info.ownerUID;
        this.maxMemberCount = info.maxMemberCount;
        this.desc = info.desc;
        this.totalMemberCount = info.totalMemberCount;
        this.createTime = info.createTime;
    }

    public final void setName(String inputName) {
        this.name = inputName;
    }

    @Override
    public final void getOwnerInfo(final GetUserInfoCallback callback) {
        // Nothing below runs when the feature check refuses.
        if (FeatureSwitch.checkAvailable(strings, callback)) {
            // An owner uid of 0 means the owner is not known yet, for example on a placeholder
            // that was never filled, so the room is fetched first.
            if (0 == this.ownerUID) {
                new GetChatRoomInfoTask(Collections.singleton(this.roomID),
                        new RequestCallback() {
                            @Override
                            public void gotResult(int responseCode,
                                    String responseDesc, Object data) {
                                List<ChatRoomInfo> result = (List) data;
                                // The response code is not checked here: any non-empty list goes
                                // on to the user lookup.
                                if (result != null && result.size() > 0) {
                                    ChatRoomDetail in = (ChatRoomDetail) result
                                            .get(0);
                                    // Caching the uid means later calls take the direct lookup
                                    // branch and skip the room fetch.
                                    ChatRoomDetail.this.ownerUID = in.ownerUID;
                                    new GetUserInfoTask(in.ownerUID, callback,
                                            true, false, false).execute();
                                } else {
                                    // An empty or null result passes the server code and
                                    // description on to the caller.
                                    FeatureSwitch.invokeCallback(callback, responseCode, responseDesc);
                                }
                            }
                        }, false).execute();
            } else {
                UserChangeNotifier.getUserInfo(this.ownerUID,
                        new GetUserInfoListCallback() {
                            @Override
                            public void gotResult(int responseCode,
                                    String responseDesc,
                                    List<UserInfo> userInfoList) {
                                // userInfo stays null when the list is null or empty, and the
                                // callback still receives the code and description.
                                UserInfo userInfo = null;
                                if (userInfoList != null
                                        && !userInfoList.isEmpty()) {
                                    userInfo = userInfoList.get(0);
                                }
                                FeatureSwitch.invokeCallback(callback, responseCode,
                                        responseDesc, userInfo);
                            }
                        });
            }
        }
    }
}
