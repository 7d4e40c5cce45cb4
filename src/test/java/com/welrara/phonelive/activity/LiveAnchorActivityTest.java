/*
 * Robolectric tests for the anchor's live screen, each run against three local servers: back end,
 * licence and room socket. setUp sets the anchor uid, starts the servers with their addresses
 * published as system properties, and opens the activity with a push URL and stream name. It keeps
 * the push-stream fragment that the activity hosts. The tests play other room members through
 * TestRoom and read the pusher's private fields by reflection. They cover pause and resume,
 * background music, linking and kicking a co-host, closing the live, the close button on a narrow
 * screen, and a push error.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.TestRoom;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.fragment.LivePushStreamFragment;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.presenter.CheckLivePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.BackendServer;
import stubserver.LicenceServer;
import stubserver.RoomSocketServer;

@RunWith(RobolectricTestRunner.class)
public class LiveAnchorActivityTest {

    private BackendServer mServer;
    private LicenceServer mLicence;
    private RoomSocketServer mRoom;
    private ActivityController<LiveAnchorActivity> mController;
    private LivePushStreamFragment mFragment;

    @Before
    public void setUp() throws Exception {
        // Set before the activity starts; the tests join room 10002 and expect this uid on the
        // anchor's system notices.
        System.setProperty("phonelive.uid", "10002");
        mServer = TestBackend.start();
        mLicence = new LicenceServer().start();
        // Points the SDK's licence check at the local licence server, as TiSDKTest does.
        System.setProperty("lanratra.auth.url", mLicence.url());
        mRoom = TestRoom.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveAnchorActivity.class)
                .putExtra(LiveAnchorActivity.PUSH_URL, "rtmp://127.0.0.1/live/10002_live")
                .putExtra(LiveAnchorActivity.STREAM, "10002_live");
        // setup runs the activity through create, start and resume, so the pusher is already
        // pushing when each test begins.
        mController = Robolectric.buildActivity(LiveAnchorActivity.class, intent).setup();
        mFragment = (LivePushStreamFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.replaced);
    }

    @After
    public void tearDown() throws Exception {
        // closeEndsTheLiveSoViewersAreRefused destroys the activity itself, so here it is
        // destroyed only if still alive.
        if (!mController.get().isDestroyed()) {
            mController.destroy();
        }
        mServer.stop();
        mLicence.stop();
        mRoom.stop();
    }

    /**
     * Reads a private field of the fragment's pusher by name, for state the pusher does not
     * expose.
     */
    private Object pusher(String field) {
        return ReflectionHelpers.getField(mFragment.getLivePusher(), field);
    }

    @Test
    public void leavingAndComingBackTellTheRoom() throws Exception {
        // The member joins as 10001; pausing sends one notice and resuming sends a SystemNot from
        // the anchor, read in that order.
        TestRoom.Member member = TestRoom.join(mRoom, "10002", "10001");
        mController.pause();
        assertEquals("The anchor has left for a moment", member.next().getString("ct"));
        mController.resume();
        JSONObject msg = member.next();
        assertEquals("SystemNot", msg.getString("method"));
        assertEquals("10002", msg.getString("uid"));
        assertEquals("The anchor is back", msg.getString("ct"));
    }

    @Test
    public void aJoinAddsATileAndAMixAndAKickTakesItAway() throws Exception {
        // A one-byte mp3 with a matching lrc file in the app's music folder gives the music dialog
        // one entry to pick; picking it sets the pusher's bgm and adds the lyric view.
        File music = new File(AppConfig.MUSIC_PATH);
        music.mkdirs();
        Files.write(new File(music, "Tide.mp3").toPath(), new byte[]{1});
        Files.write(new File(music, "Tide.lrc").toPath(), "[00:01.00]Low tide".getBytes(StandardCharsets.UTF_8));
        mController.get().findViewById(R.id.btn_music).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull(pusher("bgm"));
        assertNotNull(mController.get().findViewById(R.id.lrc));

        TestRoom.Member cohost = TestRoom.join(mRoom, "10002", "10003");
        // Announcing a link with a play URL makes the app add a tile, set the pusher's
        // videoQuality to 4, drop the music and lyric view with a toast, and ask the back end to
        // mix both streams.
        cohost.send("LinkMic", "uname", "Ivy", "playurl", "rtmp://127.0.0.1/live/10003_link");
        ViewGroup group = mController.get().findViewById(R.id.link_mic_group);
        TestBackend.waitFor(() -> group.getChildCount() == 1);
        assertEquals(4, pusher("videoQuality"));
        assertNull(pusher("bgm"));
        assertNull(mController.get().findViewById(R.id.lrc));
        assertEquals("Background music stops while a co-host is linked", ShadowToast.getTextOfLatestToast());
        // The mix list is read from the back end's stored data, keyed by the anchor's stream.
        TestBackend.waitFor(() -> Arrays.asList("10002_live", "10003_link").equals(mServer.getData().getJSONObject("mixes").get("10002_live")));

        // Closing the tile sends KickLinkMic addressed to the co-host, removes the tile, sets
        // videoQuality back to 2 and leaves only the anchor's stream in the mix.
        group.getChildAt(0).findViewById(R.id.btn_close).performClick();
        JSONObject kick = cohost.next();
        assertEquals("KickLinkMic", kick.getString("method"));
        assertEquals("10003", kick.getString("touid"));
        TestBackend.waitFor(() -> group.getChildCount() == 0);
        assertEquals(2, pusher("videoQuality"));
        TestBackend.waitFor(() -> Arrays.asList("10002_live").equals(mServer.getData().getJSONObject("mixes").get("10002_live")));
    }

    @Test
    public void closeEndsTheLiveSoViewersAreRefused() throws Exception {
        // Reads the private HTTP executor by reflection and waits until no request is running
        // before closing the live.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtil.class, "sExecutor");
        TestBackend.waitFor(() -> requests.getActiveCount() == 0);
        mController.get().findViewById(R.id.btn_close_live).performClick();
        // Runs the rest of the lifecycle, so work done on stop or destroy also takes place before
        // the check.
        mController.pause().stop().destroy();
        // The room's islive flag in the back-end data must become "0"; a viewer who then tries to
        // watch the same room is refused with a toast.
        JSONObject room = mServer.getData().getJSONArray("lives").getJSONObject(0);
        TestBackend.waitFor(() -> "0".equals(room.getString("islive")));

        CheckLivePresenter viewer = new CheckLivePresenter(RuntimeEnvironment.getApplication());
        // A JSON round trip turns the server's room record into a LiveBean for the viewer
        // presenter.
        viewer.setSelectLiveBean(JSON.parseObject(room.toJSONString(), LiveBean.class));
        viewer.watchLive();
        TestBackend.waitFor(() -> "The anchor is not live".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void closeIsWholeAndTappableOnA360dpScreen() {
        View close = mController.get().findViewById(R.id.btn_close_live);
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        // Width at least 48 dp and right edge within the 360 dp screen, both converted to pixels
        // with the density.
        float density = close.getResources().getDisplayMetrics().density;
        assertTrue(close.getWidth() >= 48 * density);
        assertTrue(at[0] + close.getWidth() <= 360 * density);
    }

    @Test
    public void aPushErrorStopsThePushAndClosesTheRoom() {
        assertTrue(mFragment.getLivePusher().isPushing());
        Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", "Camera could not be opened");
        // This push event with an EVT_MSG text stops pushing, shows the text as a toast and
        // finishes the activity.
        mFragment.onPushEvent(-1301, bundle);
        assertFalse(mFragment.getLivePusher().isPushing());
        assertEquals("Camera could not be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(mController.get().isFinishing());
    }
}
