/*
 * Robolectric tests for VideoActivity, which plays one video passed in as the videoBean extra and
 * shows its like, step, comment and share controls. Each test starts the test backend with the
 * viewer set to uid 10001 and opens the activity on a bean. It then taps views and waits for the
 * backend's replies to change counts, icons and toasts. The player is checked by reflection on the
 * mExoPlayerManager field of the fragment in R.id.replaced. bean() is shared with
 * VideoActivityExTest, so both suites use the same ids, owners and media paths.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.bean.UserBean;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.fragment.VideoPlayerFragment;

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

import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private BackendServer mServer;
    private ActivityController<VideoActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Uid 10001 is the viewer, matching the owner of video 108 used in
        // theOwnerSeesNoFollowOrStepButton.
        System.setProperty("phonelive.uid", "10001");
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Null when a test never opens VideoActivity, as in aTapOnMyVideoOpensIt.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mServer.stop();
    }

    /**
     * The media path becomes video/<id>.mp4, which the player's uri is checked against. The
     * owner's nickname is Lena for 10001 and Omar for any other uid.
     */
    static VideoBean bean(String id, String uid, String title) {
        VideoBean bean = new VideoBean();
        bean.setId(id);
        bean.setUid(uid);
        bean.setTitle(title);
        bean.setHref("video/" + id + ".mp4");
        bean.setThumb("");
        UserBean user = new UserBean();
        user.setAvatar("");
        user.setUser_nicename(uid.equals("10001") ? "Lena" : "Omar");
        bean.setUserinfo(user);
        return bean;
    }

    private VideoActivity open(VideoBean bean) throws Exception {
        Intent intent = new Intent().putExtra("videoBean", bean);
        // setup() takes the activity through create, start and resume; values from the bean appear
        // at once, while counts come later from the backend.
        mController = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return mController.get();
    }

    private VideoActivity openAndLoad() throws Exception {
        VideoActivity activity = open(bean("106", "10002", "Morning run"));
        // 9 is the backend's like count for video 106; waiting for it means the page's data has
        // loaded before the test acts.
        TestBackend.waitFor(() -> "9".equals(text(R.id.tv_video_laudnum)));
        return activity;
    }

    private View view(int id) {
        return mController.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private DialogFragment dialog(String tag) {
        // show() commits the dialog's fragment transaction asynchronously, so the main looper is
        // idled before the tag lookup.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) mController.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Object player() {
        VideoPlayerFragment fragment = (VideoPlayerFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.replaced);
        // Reads the player object held by that fragment, whose uri, looping and playing fields the
        // tests inspect.
        return ReflectionHelpers.getField(fragment, "mExoPlayerManager");
    }

    @Test
    public void showsTheBeanAndTheServersCountsAndDropsTheCoverOnTheFirstFrame() throws Exception {
        open(bean("106", "10002", "Morning run"));
        // Name, title and the follow button come straight from the bean and are checked without
        // waiting.
        assertEquals("Omar", text(R.id.tv_name));
        assertEquals("Morning run", text(R.id.title));
        assertEquals(View.VISIBLE, view(R.id.tv_attention).getVisibility());
        TestBackend.waitFor(() -> "9".equals(text(R.id.tv_video_laudnum)));
        // Asserted without waiting: the test relies on the comment and share counts being set by
        // the time the like count shows.
        assertEquals("1", text(R.id.tv_video_commrntnum));
        assertEquals("0", text(R.id.share_nums));
        TestBackend.waitFor(() -> view(R.id.iv_video_look_loading_bg).getVisibility() == View.INVISIBLE);
        assertEquals("video/106.mp4", ReflectionHelpers.getField(player(), "uri"));
        // Integer.MAX_VALUE is the looping value the activity is expected to set for its single
        // video.
        assertEquals(Integer.MAX_VALUE, (int) ReflectionHelpers.getField(player(), "looping"));
    }

    @Test
    public void thePlayerHidesLoadingOnceStartedAndPausesWithTheScreen() throws Exception {
        open(bean("106", "10002", "Morning run"));
        // The loading view is expected to hide once the player reports a start.
        TestBackend.waitFor(() -> view(R.id.loading).getVisibility() == View.INVISIBLE);
        mController.pause();
        assertFalse(ReflectionHelpers.getField(player(), "playing"));
        mController.resume();
        assertTrue(ReflectionHelpers.getField(player(), "playing"));
    }

    @Test
    public void aLikeShowsTheHeartAndASecondTapTakesItBack() throws Exception {
        openAndLoad();
        view(R.id.iv_video_laud).performClick();
        // The heart animation view shows on tap, before any reply.
        assertEquals(View.VISIBLE, view(R.id.iv_video_laudgif).getVisibility());
        TestBackend.waitFor(() -> "10".equals(text(R.id.tv_video_laudnum)));
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_video_zan_checked, icon(R.id.iv_video_laud));
        // Advances the looper by 2 s, enough for the heart to finish and be set GONE.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view(R.id.iv_video_laudgif).getVisibility());

        // A second tap undoes the like: the count returns to 9 and the icon to icon_nolaud, with
        // no heart shown.
        view(R.id.iv_video_laud).performClick();
        TestBackend.waitFor(() -> "9".equals(text(R.id.tv_video_laudnum)));
        assertEquals(R.mipmap.icon_nolaud, icon(R.id.iv_video_laud));
        assertEquals(View.GONE, view(R.id.iv_video_laudgif).getVisibility());
    }

    @Test
    public void aStepIsSentOnce() throws Exception {
        openAndLoad();
        view(R.id.btn_cai).performClick();
        TestBackend.waitFor(() -> "Stepped on".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_video_cai_checked, icon(R.id.btn_cai));
        // Toast count after the first step; a reply to a second step would add to it.
        int toasts = ShadowToast.shownToastCount();
        view(R.id.btn_cai).performClick();
        // The real 200 ms sleep gives any second request time to reach the backend; idling then
        // runs whatever reply was queued.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // An unchanged toast count shows that the second tap brought no reply.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aFollowHidesTheButton() throws Exception {
        openAndLoad();
        view(R.id.tv_attention).performClick();
        // Here the follow button goes GONE, unlike on a pager page, where it becomes INVISIBLE.
        TestBackend.waitFor(() -> view(R.id.tv_attention).getVisibility() == View.GONE);
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentRaisesTheCountAndJoinsTheList() throws Exception {
        openAndLoad();
        view(R.id.btn_comment).performClick();
        // dialog() idles first, so the input fragment exists when it is looked up.
        DialogFragment input = dialog("CommentDialogFragment");
        ((EditText) input.getDialog().findViewById(R.id.input)).setText("Good form");
        input.getDialog().findViewById(R.id.btn_send).performClick();
        // The count goes from the backend's 1 to 2.
        TestBackend.waitFor(() -> "2".equals(text(R.id.tv_video_commrntnum)));

        view(R.id.iv_video_comment).performClick();
        ListView list = dialog("CommentFragment").getDialog().findViewById(R.id.list);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Both comments are expected in the list with the new one first, written as nickname,
        // colon, text.
        assertEquals("Lena: Good form", list.getAdapter().getItem(0));
    }

    @Test
    public void aShareRaisesTheCount() throws Exception {
        openAndLoad();
        view(R.id.iv_video_share).performClick();
        // Choosing share inside the share dialog raises the count from 0 to 1 and starts a chooser
        // intent.
        dialog("VideoShareFragment").getDialog().findViewById(R.id.btn_share).performClick();
        TestBackend.waitFor(() -> "1".equals(text(R.id.share_nums)));
        Intent chooser = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void theOwnerSeesNoFollowOrStepButton() throws Exception {
        open(bean("108", "10001", "Harbour at dusk"));
        // The viewer owns video 108, so the follow and step buttons are GONE at once, without
        // waiting for the backend.
        assertEquals(View.GONE, view(R.id.tv_attention).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_cai).getVisibility());
    }

    @Test
    public void aFailedReplyShowsTheServersMessageAndKeepsTheLikeOff() throws Exception {
        open(bean("999", "10002", "Gone"));
        // The backend answers the unknown id 999 with an error message, which is shown as a toast.
        TestBackend.waitFor(() -> "no such video".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays blank after the failed reply.
        assertEquals("", text(R.id.tv_video_laudnum));
        view(R.id.iv_video_laud).performClick();
        // With no data loaded, a tap on like shows no heart.
        assertEquals(View.GONE, view(R.id.iv_video_laudgif).getVisibility());
    }

    @Test
    public void aTapOnMyVideoOpensIt() throws Exception {
        // Built without an intent; its list fills from the backend.
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The first item is video 108, the viewer's own, passed on as the videoBean extra that
        // VideoActivity reads.
        assertEquals("108", ((VideoBean) intent.getParcelableExtra("videoBean")).getId());
    }
}
