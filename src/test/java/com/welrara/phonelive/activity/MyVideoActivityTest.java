/*
 * Tests the signed-in user's video list against the stub backend. It covers the first page, paging
 * with onLoadMore, removal through an EventBus event, a refresh after the server stops, and the
 * empty view for an unknown uid. open() builds MyVideoActivity and caches its fragment and
 * recycler view in fields that the helpers read. tearDown destroys the controller that open() set.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.event.VideoRemoveEvent;
import com.welrara.phonelive.fragment.MyVideoFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    private BackendServer mServer;
    /**
     * tearDown calls destroy on this without a null check, so every test must call open() first.
     */
    private ActivityController<MyVideoActivity> mController;
    private MyVideoFragment mFragment;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        System.setProperty("phonelive.uid", "10001");
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mController.destroy();
        mServer.stop();
    }

    private void open() throws Exception {
        mController = Robolectric.buildActivity(MyVideoActivity.class).setup();
        MyVideoActivity activity = mController.get();
        mFragment = (MyVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.replaced);
        mList = activity.findViewById(R.id.recyclerView);
    }

    private int count() {
        return mList.getAdapter().getItemCount();
    }

    private int visibility(int id) {
        return mController.get().findViewById(id).getVisibility();
    }

    @Test
    public void pagesTheSignedInUsersVideos() throws Exception {
        open();
        TestBackend.waitFor(() -> mList.getAdapter() != null);
        assertEquals("My videos", ((TextView) mController.get().findViewById(R.id.title)).getText().toString());
        // The grid has two columns and the first page holds six videos.
        assertEquals(2, ((GridLayoutManager) mList.getLayoutManager()).getSpanCount());
        assertEquals(6, count());

        // The second page adds two more; a third request leaves the count at eight and only shows
        // a toast.
        mFragment.onLoadMore();
        TestBackend.waitFor(() -> count() == 8);

        mFragment.onLoadMore();
        TestBackend.waitFor(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, count());

        // Posting a removal for id 108 drops that video at once, so the count is 7 without any
        // wait.
        EventBus.getDefault().post(new VideoRemoveEvent("108"));
        assertEquals(7, count());

        // With the server stopped, a refresh clears the list and shows the failure view, while the
        // empty view stays hidden.
        mServer.stop();
        mFragment.onRefresh();
        TestBackend.waitFor(() -> visibility(R.id.load_failure) == View.VISIBLE);
        assertEquals(0, count());
        assertEquals(View.GONE, visibility(R.id.no_zhubo));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void anUpwardDragLoadsPageTwoWhenTheFirstPageFits() throws Exception {
        open();
        TestBackend.waitFor(() -> count() == 6 && mList.getChildCount() == 6);
        View refresh = mController.get().findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // On a 760dp-high screen the six videos fit without scrolling, so only a drag on the
        // refresh layout can ask for more: down at y 600, move to 400, up at 200, which must load
        // page two.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        TestBackend.waitFor(() -> count() == 8);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        open();
        TestBackend.waitFor(() -> mList.getAdapter() != null);
        mServer.stop();
        mFragment.onLoadMore();
        // mPage is 1 after the failed load-more, and a retry once the server is back brings the
        // count to eight.
        TestBackend.waitFor(() -> (int) ReflectionHelpers.getField(mFragment, "mPage") == 1);

        // Reassigned so that tearDown stops the restarted server.
        mServer = TestBackend.start();
        mFragment.onLoadMore();
        TestBackend.waitFor(() -> count() == 8);
    }

    @Test
    public void anUnknownUserGetsTheEmptyViewAndTheServersMessage() throws Exception {
        // The stub does not know uid 99999, so the first load shows the no_zhubo empty view and a
        // load-more shows the server's message as a toast.
        System.setProperty("phonelive.uid", "99999");
        open();
        TestBackend.waitFor(() -> visibility(R.id.no_zhubo) == View.VISIBLE);

        mFragment.onLoadMore();
        TestBackend.waitFor(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
    }
}
