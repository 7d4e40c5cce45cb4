/*
 * Robolectric tests for VideoActivityEx, which shows a list of videos in a vertical pager with one
 * video playing at a time. setUp starts the test backend and hands the activity three beans built
 * by VideoActivityTest.bean: 106 and 102 by user 10002, and 108 by the viewer 10001. It opens at
 * position 0 and waits for the first like count to load. The helpers reach into the current page's
 * VideoInnerView, read its player object's fields by reflection and check the page's cover. swipe
 * drives real touch events and draws the window so the pager settles. The tests expect the single
 * inner view captured in setUp to move with the current page, carrying the new video's data and
 * player.
 */
package com.welrara.phonelive.activity;

import static com.welrara.phonelive.activity.VideoActivityTest.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.adapter.VideoPagerAdapterEx;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.custom.VerticalViewPager;
import com.welrara.phonelive.custom.video.VideoInnerView;
import com.welrara.phonelive.custom.video.VideoWrap;
import com.welrara.phonelive.http.HttpUtil;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityExTest {

    private BackendServer mServer;
    private ActivityController<VideoActivityEx> mController;
    private VerticalViewPager mPager;
    private VideoInnerView mInner;

    @Before
    public void setUp() throws Exception {
        // The tests treat uid 10001 as the viewer: video 108 has that uid and is expected to show
        // no follow button.
        System.setProperty("phonelive.uid", "10001");
        // Started for each test and stopped in tearDown; each setUp then expects the like count of
        // video 106 to read 9.
        mServer = TestBackend.start();
        ArrayList<VideoBean> list = new ArrayList<>(Arrays.asList(bean("106", "10002", "Morning run"),
                bean("102", "10002", "Chess blitz"), bean("108", "10001", "Harbour at dusk")));
        // cur_position 0 opens the pager on video 106, the first bean.
        Intent intent = new Intent().putParcelableArrayListExtra("list", list).putExtra("cur_position", 0);
        // setup() takes the activity through create, start and resume, so the first page is laid
        // out before the lookups below.
        mController = Robolectric.buildActivity(VideoActivityEx.class, intent).setup();
        mPager = mController.get().findViewById(R.id.viewPager);
        // Captured once; the tests keep reading this view after swipes because they expect it to
        // move into whichever page is current.
        mInner = (VideoInnerView) ((VideoPagerAdapterEx) mPager.getAdapter()).getCurVideoLayout();
        // Blocks until the backend's reply for video 106 has been applied, so no test starts with
        // a blank count.
        TestBackend.waitFor(() -> "9".equals(text(R.id.zan_num)));
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order before the backend is stopped.
        mController.pause().stop().destroy();
        mServer.stop();
    }

    private String text(int id) {
        return ((android.widget.TextView) mInner.findViewById(id)).getText().toString();
    }

    private <T> T player(String field) {
        // Two reflective reads: the inner view's mExoPlayerManager, then the named field on it
        // (uri, playing or position). T is inferred at the call site, so a wrong expected type
        // fails there with a ClassCastException.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(mInner, "mExoPlayerManager"), field);
    }

    private VideoWrap page() {
        // The grandparent of the inner view is the VideoWrap of the page the view currently sits
        // in, so the result changes after a swipe.
        return (VideoWrap) mInner.getParent().getParent();
    }

    private static int cover(VideoWrap wrap) {
        // mBg is the page's cover; the tests expect it INVISIBLE once playback has started, and
        // VISIBLE again on a page that was swiped away from.
        return ((View) ReflectionHelpers.getField(wrap, "mBg")).getVisibility();
    }

    private int icon(int id) {
        // Robolectric records the resource id a drawable was created from; comparing it with
        // R.mipmap ids tells checked icons from unchecked ones.
        return shadowOf(((ImageView) mInner.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void swipe(boolean up) {
        float x = mPager.getWidth() / 2f;
        // An upward swipe drags from 80% to 20% of the height in five moves of -12% each (0.8 - 5
        // × 0.12 = 0.2). A downward swipe mirrors it, from 20% to 80%.
        float from = mPager.getHeight() * (up ? 0.8f : 0.2f);
        float step = mPager.getHeight() * (up ? -0.12f : 0.12f);
        long t = SystemClock.uptimeMillis();
        // All events share downTime t; the moves come 10 ms apart and the up comes at t + 60, a
        // short fast drag over 60% of the pager.
        mPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, from + 5 * step, 0));
        // the pager settles while it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(mPager.getWidth(), mPager.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty rounds of 20 ms advance the main looper by 1 s in all. Each round draws the decor
        // view, because drawing is what calls computeScroll and lets the pager's scroll animation
        // progress.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            mController.get().getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void swipingPausesTheOldPageBehindItsCoverAndPlaysTheNewOne() throws Exception {
        VideoWrap first = page();
        // Waits until the first page's cover hides, which marks the start of playback.
        TestBackend.waitFor(() -> cover(first) == View.INVISIBLE);
        assertEquals("video/106.mp4", player("uri"));
        // Pausing the activity must stop the player, and resuming it must restart the player.
        mController.pause();
        assertFalse(player("playing"));
        mController.resume();
        assertTrue(player("playing"));
        // Plants 5000 ms as the position, so the 0 checked after the swipe shows the next video
        // starting from the beginning rather than inheriting the old position.
        ReflectionHelpers.setField(ReflectionHelpers.getField(mInner, "mExoPlayerManager"), "position", 5000L);

        swipe(true);
        assertEquals(1, mPager.getCurrentItem());
        // The page left behind shows its cover again over the paused video.
        assertEquals(View.VISIBLE, cover(first));
        assertEquals("video/102.mp4", player("uri"));
        assertEquals(0L, (long) player("position"));
        assertTrue(player("playing"));
        // Video 102's like count from the backend is 2.
        TestBackend.waitFor(() -> cover(page()) == View.INVISIBLE && "2".equals(text(R.id.zan_num)));
        assertEquals("Chess blitz", text(R.id.title));
    }

    @Test
    public void aStepSticksAcrossSwipes() throws Exception {
        // Steps on video 106; the toast text marks the backend's reply.
        mInner.findViewById(R.id.btn_cai).performClick();
        TestBackend.waitFor(() -> "Stepped on".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_video_cai_checked, icon(R.id.btn_cai));

        swipe(true);
        // Video 102 was not stepped on, so after the swipe the unchecked icon shows.
        assertEquals(R.mipmap.icon_video_cai_unchecked, icon(R.id.btn_cai));
        swipe(false);
        assertEquals(0, mPager.getCurrentItem());
        // Waited for rather than asserted: the checked icon for 106 is expected back only once the
        // swipe back has settled.
        TestBackend.waitFor(() -> icon(R.id.btn_cai) == R.mipmap.icon_video_cai_checked);
    }

    @Test
    public void aLikeAndAFollowActOnTheCurrentVideo() throws Exception {
        mInner.findViewById(R.id.btn_zan).performClick();
        // The heart shows at once, before any reply; the count then moving from 9 to 10 confirms
        // the like.
        assertEquals(View.VISIBLE, mInner.findViewById(R.id.heart).getVisibility());
        TestBackend.waitFor(() -> "10".equals(text(R.id.zan_num)));
        assertEquals(R.mipmap.icon_video_zan_checked, icon(R.id.btn_zan));

        // Follows user 10002; here the button is expected to become INVISIBLE, not GONE as in
        // VideoActivity.
        mInner.findViewById(R.id.btn_attention).performClick();
        TestBackend.waitFor(() -> mInner.findViewById(R.id.btn_attention).getVisibility() == View.INVISIBLE);
        // Video 102 is by the same user 10002, so after the swipe the follow button stays hidden.
        swipe(true);
        TestBackend.waitFor(() -> "2".equals(text(R.id.zan_num)));
        assertEquals(View.INVISIBLE, mInner.findViewById(R.id.btn_attention).getVisibility());
    }

    private void comment(String content) {
        mInner.findViewById(R.id.btn_comment).performClick();
        // DialogFragment.show commits its transaction asynchronously; idling the main looper lets
        // the commit run, so the tag lookup below finds the fragment.
        ShadowLooper.idleMainLooper();
        DialogFragment input = (DialogFragment) mController.get().getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        ((EditText) input.getDialog().findViewById(R.id.input)).setText(content);
        // Sending is asynchronous, so callers wait for the count instead of asserting it.
        input.getDialog().findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aCommentAfterASwipeLandsOnTheVideoOnScreen() throws Exception {
        comment("Nice pace");
        // Video 106 starts with one comment, so this one makes two.
        TestBackend.waitFor(() -> "2".equals(text(R.id.comment_num)));
        swipe(true);
        TestBackend.waitFor(() -> "0".equals(text(R.id.comment_num)));
        // Video 102 starts at 0; only a comment sent to the video on screen brings it to 1.
        comment("Good move");
        TestBackend.waitFor(() -> "1".equals(text(R.id.comment_num)));
    }

    @Test
    public void theOwnersOwnVideoHasNoFollowButton() throws Exception {
        assertEquals(View.VISIBLE, mInner.findViewById(R.id.btn_attention).getVisibility());
        // Jumps straight to index 2 (video 108, uid 10001) without the swipe animation; its like
        // count is 12.
        mPager.setCurrentItem(2, false);
        TestBackend.waitFor(() -> "12".equals(text(R.id.zan_num)));
        assertEquals(View.INVISIBLE, mInner.findViewById(R.id.btn_attention).getVisibility());
    }

    @Test
    public void aLateReplyForTheVideoSwipedPastIsDropped() throws Exception {
        // HttpUtil's static request executor, read by reflection so the test can see when a
        // request has finished on its worker thread.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtil.class, "sExecutor");
        // The completed-task count before the jump; a rise in it marks the request for video 102
        // as done.
        long done = requests.getCompletedTaskCount();
        mPager.setCurrentItem(1, false);
        // Polls for at most 1000 × 10 ms = 10 s until one more request task has completed.
        for (int i = 0; i < 1000 && requests.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
        synchronized (mServer) {
            // the reply for video 102 is still waiting on the main thread when my own video 108 shows
            mPager.setCurrentItem(2, false);
            // Runs the queued reply for 102 together with the change to page 108.
            ShadowLooper.idleMainLooper();
            // The button stays hidden because 108 belongs to viewer 10001.
            assertEquals(View.INVISIBLE, mInner.findViewById(R.id.btn_attention).getVisibility());
            // A blank count means the reply for 102 was not written onto the page now showing 108,
            // and 108's own count has not arrived yet.
            assertEquals("", text(R.id.zan_num));
        }
        // Only after the block ends does 108's count of 12 show.
        TestBackend.waitFor(() -> "12".equals(text(R.id.zan_num)));
    }

    @Test
    public void theAvatarOpensThatUsersVideos() throws Exception {
        // Tapping the avatar on video 106 is expected to start UserInfoActivity.
        mInner.findViewById(R.id.headImg).performClick();
        Intent intent = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the intent is used here to build the
        // activity.
        RecyclerView list = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        // Expects the user's video list to hold two items.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
