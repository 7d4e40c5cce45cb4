/*
 * Drives the audience screen against a stub backend and a stub room socket server. Each test sets
 * phonelive.uid to 10001 and asks CheckLivePresenter to watch a room from a bare host activity,
 * either directly or through open(). open() then builds LiveAudienceActivity from whatever intent
 * that host started. Assertions read private player and pusher state through ReflectionHelpers, so
 * they depend on the field names mPlayer, url, playType, playing, mPusher, pushing and mLoading.
 * Both servers start before every test and stop after it, and an audience activity that was built
 * is destroyed first.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.TestRoom;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.custom.LinkMicView;
import com.welrara.phonelive.fragment.LivePullStreamFragment;
import com.welrara.phonelive.presenter.CheckLivePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;
import stubserver.RoomSocketServer;

@RunWith(RobolectricTestRunner.class)
public class LiveAudienceActivityTest {

    private BackendServer mServer;
    private RoomSocketServer mRoom;
    /**
     * Set only by open(), so it stays null in tests that never build the audience screen; tearDown
     * checks it for that reason.
     */
    private ActivityController<LiveAudienceActivity> mController;
    /**
     * A plain, fully set-up Activity used as the context CheckLivePresenter starts the audience
     * screen from; its shadow records the intent it starts.
     */
    private Activity mList;

    @Before
    public void setUp() throws Exception {
        // Set before the servers start so the code under test sees uid 10001; the linking test
        // expects this uid in the LinkMic message and in the push URL.
        System.setProperty("phonelive.uid", "10001");
        mServer = TestBackend.start();
        mRoom = TestRoom.start();
        mList = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.destroy();
        }
        mServer.stop();
        mRoom.stop();
    }

    /**
     * Builds a LiveBean with only uid and stream and hands it to the presenter, which asks the
     * backend about the room; whether a screen is started depends on the stub's answer for that
     * uid.
     */
    private void watch(String uid, String stream) throws Exception {
        LiveBean bean = new LiveBean();
        bean.setUid(uid);
        bean.setStream(stream);
        CheckLivePresenter presenter = new CheckLivePresenter(mList);
        presenter.setSelectLiveBean(bean);
        presenter.watchLive();
    }

    /**
     * Watches room 10002 and waits until the host has started an activity, then consumes that
     * intent and builds LiveAudienceActivity from it through full setup; the controller is kept so
     * tearDown can destroy it.
     */
    private LiveAudienceActivity open() throws Exception {
        watch("10002", "10002_live");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        TestBackend.waitFor(() -> shadowOf(mList).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mList).getNextStartedActivity();
        mController = Robolectric.buildActivity(LiveAudienceActivity.class, intent).setup();
        return mController.get();
    }

    /**
     * Reads a field of the fragment's private mPlayer object by name, so renaming either field
     * breaks these tests.
     */
    private static Object player(LivePullStreamFragment fragment, String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mPlayer"), field);
    }

    @Test
    public void playsRtmpAndFlvAndRefusesAnUnknownUrl() throws Exception {
        LiveAudienceActivity audience = open();
        LivePullStreamFragment fragment = (LivePullStreamFragment) audience.getSupportFragmentManager().findFragmentById(R.id.replaced);
        // The first stream comes from the watched room: stream 10002_live on the local RTMP
        // address, with play type 0; a .flv URL then switches playType to 1.
        assertEquals("rtmp://127.0.0.1/live/10002_live", player(fragment, "url"));
        assertEquals(0, player(fragment, "playType"));
        assertEquals(View.GONE, audience.findViewById(R.id.bg).getVisibility());

        fragment.play("http://127.0.0.1/live/10003_live.flv");
        assertEquals(1, player(fragment, "playType"));

        // An .avi URL matches neither accepted type, so the player stays stopped and a toast is
        // shown instead.
        fragment.play("http://127.0.0.1/live/10003_live.avi");
        assertFalse((boolean) player(fragment, "playing"));
        assertEquals("This stream type cannot be played", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRoomThatIsNotLiveDoesNotOpen() throws Exception {
        // Uid 10003 is a room the stub answers as not live, so the presenter only shows a toast,
        // and the assertion checks that no intent was started.
        watch("10003", "10003_live");
        TestBackend.waitFor(() -> "The anchor is not live".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mList).peekNextStartedActivity());
    }

    @Test
    public void linkingPushesTheOwnTileAndAKickRemovesIt() throws Exception {
        LiveAudienceActivity audience = open();
        // Joins the room socket as anchor 10002 so the test can read what the audience sends and
        // send commands back to it.
        TestRoom.Member anchor = TestRoom.join(mRoom, "10002", "10002");
        audience.findViewById(R.id.btn_link_mic).performClick();
        // The link button sends a LinkMic message carrying the audience uid 10001 and a push URL
        // built from that uid plus _link; the tile's pusher uses the same URL.
        JSONObject join = anchor.next();
        assertEquals("LinkMic", join.getString("method"));
        assertEquals("10001", join.getString("uid"));
        assertEquals("rtmp://127.0.0.1/live/10001_link", join.getString("playurl"));
        ViewGroup group = audience.findViewById(R.id.link_mic_group);
        LinkMicView tile = group.findViewById(R.id.linkView);
        Object pusher = ReflectionHelpers.getField(tile, "mPusher");
        assertEquals("rtmp://127.0.0.1/live/10001_link", ReflectionHelpers.getField(pusher, "url"));
        // The audience's own tile keeps its close button hidden.
        assertEquals(View.GONE, group.findViewById(R.id.btn_close).getVisibility());

        // a push stopped and started again on the same tile still reports its start
        tile.stopPushStream();
        tile.startPusher("rtmp://127.0.0.1/live/10001_link");
        // mLoading is visible while the restarted push is starting; idling the main looper
        // delivers the start callback, which sets it to INVISIBLE.
        View loading = ReflectionHelpers.getField(tile, "mLoading");
        assertEquals(View.VISIBLE, loading.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // A kick aimed at 10001 must remove the tile from the group, stop the pusher and show the
        // link button again.
        anchor.send("KickLinkMic", "touid", "10001", "touname", "Lena");
        TestBackend.waitFor(() -> group.getChildCount() == 0);
        assertFalse((boolean) ReflectionHelpers.getField(pusher, "pushing"));
        assertEquals(View.VISIBLE, audience.findViewById(R.id.btn_link_mic).getVisibility());
    }
}
