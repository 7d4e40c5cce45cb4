/*
 * Follows a broadcaster from the preparation screen through the category picker to the anchor
 * screen. It then checks that the stub backend's room entry turns live with the chosen category.
 * Robolectric builds each activity on its own, so the test copies the picker's result code and
 * intent back into the ready screen with receiveResult. Before any activity is built, a licence
 * server is started alongside the backend and room servers, and its URL is placed in the
 * lanratra.auth.url property.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.TestRoom;
import com.welrara.phonelive.fragment.LivePushStreamFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;
import stubserver.LicenceServer;
import stubserver.RoomSocketServer;

@RunWith(RobolectricTestRunner.class)
public class LiveReadyActivityTest {

    private BackendServer mServer;
    private LicenceServer mLicence;
    private RoomSocketServer mRoom;
    /**
     * Only the anchor controller is kept, because it is the one activity tearDown must destroy.
     */
    private ActivityController<LiveAnchorActivity> mAnchor;

    @Before
    public void setUp() throws Exception {
        System.setProperty("phonelive.uid", "10001");
        mServer = TestBackend.start();
        mLicence = new LicenceServer().start();
        System.setProperty("lanratra.auth.url", mLicence.url());
        mRoom = TestRoom.start();
    }

    @After
    public void tearDown() throws Exception {
        if (mAnchor != null) {
            mAnchor.destroy();
        }
        mServer.stop();
        mLicence.stop();
        mRoom.stop();
    }

    /**
     * Scans the backend's lives array for the entry with this uid; it returns null while no such
     * room exists, so callers check for null before reading fields.
     */
    private JSONObject room(String uid) {
        for (Object o : mServer.getData().getJSONArray("lives")) {
            if (uid.equals(((JSONObject) o).getString("uid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void aChosenKindGoesLiveAndTheRoomTurnsLive() throws Exception {
        LiveReadyActivity ready = Robolectric.buildActivity(LiveReadyActivity.class).setup().get();
        ready.findViewById(R.id.live_kind).performClick();
        // Tapping live_kind starts the picker; the same intent is passed back to receiveResult as
        // the original request.
        Intent choose = shadowOf(ready).getNextStartedActivity();
        LiveKindsChooseActivity chooser = Robolectric.buildActivity(LiveKindsChooseActivity.class, choose).setup().get();
        ListView second = chooser.findViewById(R.id.classify_secondlist);
        // Waits until the second list shows the two children of the first kind, then picks the one
        // at position 1.
        TestBackend.waitFor(() -> second.getAdapter() != null && second.getAdapter().getCount() == 2);
        shadowOf(second).performItemClick(1);
        shadowOf(ready).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Racing", ((TextView) ready.findViewById(R.id.live_kind)).getText().toString());

        // Starting the broadcast finishes the ready screen and, once the backend answers, starts
        // the anchor screen, whose push URL is uid 10001 plus _live.
        ready.findViewById(R.id.btn_start_live).performClick();
        TestBackend.waitFor(() -> shadowOf(ready).peekNextStartedActivity() != null);
        assertTrue(ready.isFinishing());
        mAnchor = Robolectric.buildActivity(LiveAnchorActivity.class, shadowOf(ready).getNextStartedActivity()).setup();
        LivePushStreamFragment fragment = (LivePushStreamFragment) mAnchor.get().getSupportFragmentManager().findFragmentById(R.id.replaced);
        assertEquals("rtmp://127.0.0.1/live/10001_live", ReflectionHelpers.getField(fragment.getLivePusher(), "url"));
        // The room entry is updated asynchronously, so the test waits until it exists with islive
        // 1 before checking its cname.
        TestBackend.waitFor(() -> room("10001") != null && "1".equals(room("10001").getString("islive")));
        assertEquals("Racing", room("10001").getString("cname"));
    }
}
