/*
 * Robolectric tests for looking up a chat room's owner through a local IM server. The callback
 * stores the last user info and response code in one-element arrays, which the test polls with
 * waitFor until a reply lands. A first lookup asks for the room, then for the owner's user record
 * by uid. A repeat lookup on the same object sends no second room request and asks through the
 * batch user endpoint. An unknown room passes the server's not-found code to the callback, and no
 * user request is made.
 */
package cn.jpush.im.android.chatroom;

import static com.welrara.phonelive.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.im.android.TestImServer;
import stubserver.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomDetailTest {
    private ImServer server;
    /**
     * -1 means no reply yet; any code from the server replaces it.
     */
    private final int[] code = {-1};
    private final UserInfo[] owner = new UserInfo[1];
    private final GetUserInfoCallback callback = new GetUserInfoCallback() {
        @Override
        public void gotResult(int responseCode, String responseMessage, UserInfo info) {
            owner[0] = info;
            code[0] = responseCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkContext.appContext = RuntimeEnvironment.getApplication();
        System.setProperty("jcore.uid", "42");
        server = TestImServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ownerIsFoundByRoomThenAskedForByUid() throws Exception {
        ChatRoomDetail room = new ChatRoomDetail(1001L);
        room.getOwnerInfo(callback);
        waitFor(() -> owner[0] != null);
        assertEquals(51L, owner[0].getUserID());
        assertEquals("Ava", owner[0].getNickname());
        assertEquals(51L, server.requests("users/info").get(0).getLongValue("uid"));

        // Cleared so the second waitFor waits for a fresh reply rather than passing on the first.
        owner[0] = null;
        room.getOwnerInfo(callback);
        waitFor(() -> owner[0] != null);
        assertEquals(51L, owner[0].getUserID());
        assertEquals(1, server.requests("chatroom/info").size());
        assertEquals("[51]", server.requests("users/batch").get(0).getString("uids"));
    }

    @Test
    public void anUnknownRoomIsReportedToTheCallback() throws Exception {
        new ChatRoomDetail(1009L).getOwnerInfo(callback);
        waitFor(() -> code[0] != -1);
        assertEquals(ImServer.NOT_FOUND, code[0]);
        assertEquals(0, server.requests("users/info").size());
    }
}
