/*
 * Robolectric tests for routing contact and group sync events, each checking what the router then
 * asks of a local IM server. record builds a contact sync event with a sequence, sender uid,
 * operation, event type and uid list. scene builds a group sync event keyed by scene id with a
 * list of group ids. gidsAsked gathers the gid of each groups/info request from a given index on,
 * so a test can look only at requests made after an earlier route call. setUp sets uid 42, which
 * the first test relies on to mark one record as coming from this client.
 */
package cn.jpush.im.android.helpers.group;

import static com.welrara.phonelive.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.TestImServer;
import stubserver.ImServer;

@RunWith(RobolectricTestRunner.class)
public class GroupEventRouterTest {
    private ImServer server;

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

    /**
     * The ids go into the event's uid list whatever they name; the group records below put group
     * ids there.
     */
    private static ContactProtocolEvent record(long seq, long from, int operation, int type, Long... ids) {
        return new ContactProtocolEvent.Builder().setSequence(seq).setFromUid(from).setOperation(operation)
                .setEventType(type).setUids(Arrays.asList(ids)).build();
    }

    private static ContactProtocolEvent scene(long scene, int type, Long... gids) {
        return new ContactProtocolEvent.Builder().setSceneId(scene).setEventType(type).setUids(Arrays.asList(gids)).build();
    }

    /**
     * from is an index into the server's list of groups/info requests, so earlier requests are
     * left out.
     */
    private Set<Long> gidsAsked(int from) {
        Set<Long> gids = new HashSet<>();
        List<JSONObject> asked = server.requests("groups/info");
        for (JSONObject params : asked.subList(from, asked.size())) {
            gids.add(params.getLong("gid"));
        }
        return gids;
    }

    @Test
    public void friendSyncRecordsAreMergedAndTheirUsersAndGroupsAskedAgain() throws Exception {
        // The records arrive out of sequence order. The users asked for follow sequence order, and
        // a repeated uid keeps its last place: 61 and 62 from seq 1, 63 from seq 2, then 62 again
        // from seq 3 gives [61,63,62]. The two group-blocked records are fetched together in one
        // batch.
        GroupEventRouter.route(null, Arrays.asList(
                record(3, 7, 100, 6, 62L),          // friend removed after it was added
                record(1, 7, 100, 5, 61L, 62L),     // friends added
                record(4, 42, 101, 1, 52L),         // from this client: skipped
                record(2, 7, 101, 1, 63L),          // blacklisted
                record(5, 7, 103, 1, 300L),         // group blocked
                record(6, 7, 103, 2, 301L)), 6, false, null);

        // Both batch lookups must have been sent before either is checked.
        waitFor(() -> !server.requests("users/batch").isEmpty() && !server.requests("groups/info_batch").isEmpty());
        assertEquals("[61,63,62]", server.requests("users/batch").get(0).getString("uids"));
        assertEquals("[300,301]", server.requests("groups/info_batch").get(0).getString("gids"));
    }

    @Test
    public void aFriendSyncWhoseUserAndGroupLookupsBothFailCallsBackOnce() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The user lookup and the group lookup both fail with not found, yet the callback must run
        // only once.
        GroupEventRouter.route(null, Arrays.asList(record(1, 7, 101, 1, 901L), record(2, 7, 103, 1, 902L)), 2, false,
                new BasicCallback() {
                    @Override
                    public void gotResult(int code, String desc) {
                        assertEquals(ImServer.NOT_FOUND, code);
                        calls.incrementAndGet();
                    }
                });
        waitFor(() -> !server.requests("users/batch").isEmpty() && !server.requests("groups/info_batch").isEmpty()
                && calls.get() > 0);
        // After the first callback, this leaves time for any second callback to arrive and run on
        // the main looper before the count is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());
    }

    @Test
    public void groupSyncScenesGoToTheFullAndIncrementalDelegates() throws Exception {
        int[] status = {-1};
        // Two type-0 events sharing scene 200 together ask for all three groups, the first request
        // carries with_members, and the callback reports 0.
        GroupEventRouter.route(null, Arrays.asList(scene(200, 0, 300L, 301L), scene(200, 0, 302L)), 2, false,
                new BasicCallback() {
                    @Override
                    public void gotResult(int code, String desc) {
                        status[0] = code;
                    }
                });
        waitFor(() -> server.requests("groups/info").size() == 3);
        assertEquals(0, status[0]);
        assertEquals(new HashSet<>(Arrays.asList(300L, 301L, 302L)), gidsAsked(0));
        assertEquals(true, server.requests("groups/info").get(0).getBooleanValue("with_members"));

        // Scene 201 mixes types 1, 3 and 2; only the type 1 and 2 groups, 300 and 302, are asked
        // for, so gidsAsked skips the first three requests.
        GroupEventRouter.route(null, Arrays.asList(scene(201, 1, 300L), scene(201, 3, 301L), scene(201, 2, 302L)),
                3, false, null);
        waitFor(() -> server.requests("groups/info").size() == 5);
        assertEquals(new HashSet<>(Arrays.asList(300L, 302L)), gidsAsked(3));
    }

    @Test
    public void anApprovalBatchStopsAtItsHandler() {
        // The LinkageError thrown from this event's handler shows the route reached it; the test
        // asserts nothing past that.
        ContactProtocolEvent request = new ContactProtocolEvent.Builder().setEventType(56).setFromUid(61L).build();
        assertThrows(LinkageError.class, () -> GroupEventRouter.route(null, Arrays.asList(request), 0, false, null));
    }
}
