/*
 * Checks the home screen against the stub backend's data. It runs on a tall 360x1400dp screen so
 * that more rows lay out and report visible rects. The texts helper flattens what a user could
 * read from a view tree, and tests compare it with expected lists, often after dropping the
 * randomly drawn counts. Other tests tap items and follow the started intents into the category,
 * all-live, video feed and audience screens, building each target from its intent.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.bean.VideoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MainActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        System.setProperty("phonelive.uid", "10001");
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Collects non-empty TextView texts depth-first; a view that is not VISIBLE or has no
     * on-screen rect is skipped together with its whole subtree, so hidden or scrolled-off parents
     * hide their children's texts.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Builds MainActivity and waits until the hot list, the nearby list and the category pager all
     * have adapters; idling the looper afterwards lets them lay out before tests read their
     * children.
     */
    static MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = activity.findViewById(R.id.hot_list);
        RecyclerView near = activity.findViewById(R.id.near_list);
        ViewPager pager = activity.findViewById(R.id.classify_pager);
        TestBackend.waitFor(() -> hot.getAdapter() != null && near.getAdapter() != null && pager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the inner main_list of the hot list's row at this adapter position;
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this throws
     * for such a row.
     */
    private static RecyclerView section(MainActivity activity, int row) {
        RecyclerView hot = activity.findViewById(R.id.hot_list);
        return hot.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.main_list);
    }

    /**
     * Clicks the view and takes the next intent recorded on the application's shadow, or null when
     * the click started nothing.
     */
    private static Intent clickAndGetStarted(View view) {
        view.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsEachSectionFromTheData() throws Exception {
        MainActivity activity = open();
        // The hot list has five rows; rows 0 and 3 are checked by child count, and rows 1, 2 and 4
        // by their visible texts.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.hot_list)).getAdapter().getItemCount());
        assertEquals(6, section(activity, 0).getChildCount());
        assertEquals(Arrays.asList("Strategy>", "Omar", "Chess night", "Travel>", "Maya", "Mountain trail"),
                without(texts(section(activity, 1))));
        assertEquals(Arrays.asList("Ivy", "Evening songs", "Theo", "Street dance"), without(texts(section(activity, 2))));
        assertEquals(4, section(activity, 3).getChildCount());
        assertEquals(Arrays.asList("Strategy", "Omar", "Chess night", "Singing", "Ivy", "Evening songs",
                "Travel", "Maya", "Mountain trail", "Dance", "Theo", "Street dance"), texts(section(activity, 4)));

        // The category tab shows a pager with one page per top-level kind; each page is tagged
        // with its kind name, which findViewWithTag relies on.
        activity.findViewById(R.id.btn_classify).performClick();
        ViewPager pager = activity.findViewById(R.id.classify_pager);
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Talent", pager.getAdapter().getPageTitle(1));
        assertEquals(2, ((RecyclerView) pager.findViewWithTag("Games").findViewById(R.id.recyclerView)).getChildCount());

        // Switching to nearby hides the category pager and shows the nearby list: a header, three
        // names, then three videos, each with its title, author and distance text.
        activity.findViewById(R.id.btn_near).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(Arrays.asList("Live nearby", "Maya", "Omar", "Theo",
                "Morning run", "Omar", "2.2km", "Chess blitz", "Omar", "2.2km", "Lakeside song", "Ivy", "4.4km"),
                texts(activity.findViewById(R.id.near_list)));
    }

    /**
     * Checks that the intent targets cls, builds that activity from it and waits until its
     * recyclerView has rooms; the looper is then idled so the first rows lay out.
     */
    private static <T extends AbsActivity> T start(Class<T> cls, Intent intent) throws Exception {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        RecyclerView rooms = activity.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> rooms.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aCategoryOrKindTapOpensItsRooms() throws Exception {
        MainActivity activity = open();
        // The first child of row 0 is a category entry whose intent carries id 11 and targets
        // LOLActivity.
        Intent intent = clickAndGetStarted(section(activity, 0).getChildAt(0));
        assertEquals("11", intent.getStringExtra("id"));
        LOLActivity lol = start(LOLActivity.class, intent);
        assertEquals(Arrays.asList("Strategy", "Omar", "Chess night"), without(texts(lol.getWindow().getDecorView())));

        // The fourth child of row 3 opens the all-live list.
        LiveAllActivity all = start(LiveAllActivity.class, clickAndGetStarted(section(activity, 3).getChildAt(3)));
        assertEquals(Arrays.asList("All live", "Omar", "Chess night", "Ivy", "Evening songs", "Maya", "Mountain trail", "Theo", "Street dance"),
                without(texts(all.getWindow().getDecorView())));
    }

    @Test
    public void aNearVideoTapOpensTheFeedAtThatVideo() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_near).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView near = activity.findViewById(R.id.near_list);
        // Tapping the nearby row at adapter position 2 starts the video feed with all three
        // videos, and the feed opens on index 1, the entry with id 102.
        Intent intent = clickAndGetStarted(near.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(VideoActivityEx.class.getName(), intent.getComponent().getClassName());
        List<VideoBean> list = intent.getParcelableArrayListExtra("list");
        assertEquals(3, list.size());
        assertEquals("102", list.get(1).getId());
        VideoActivityEx feed = Robolectric.buildActivity(VideoActivityEx.class, intent).setup().get();
        assertEquals(1, ((ViewPager) feed.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aRoomTapReachesTheAudienceScreen() throws Exception {
        MainActivity activity = open();
        LOLActivity lol = start(LOLActivity.class, clickAndGetStarted(section(activity, 0).getChildAt(0)));
        View room = ((RecyclerView) lol.findViewById(R.id.recyclerView)).getChildAt(0);
        // without the storage permission the tap only asks for it
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", clickAndGetStarted(room).getAction());
        // The request uses code 101; once READ_EXTERNAL_STORAGE is granted, the same tap goes on
        // to start the audience screen for stream 10002_live.
        assertEquals(101, shadowOf(lol).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        room.performClick();
        TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10002_live", ((LiveBean) intent.getSerializableExtra(LiveAudienceActivity.LIVE_BEAN)).getStream());
    }

    @Test
    public void aHotLiveRoomTapReachesTheAudienceScreen() throws Exception {
        MainActivity activity = open();
        // The first intent recorded after this tap must already be the audience screen, so no
        // permission request comes before it for a hot-list room.
        section(activity, 1).getChildAt(0).performClick();
        TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10002_live", ((LiveBean) intent.getSerializableExtra(LiveAudienceActivity.LIVE_BEAN)).getStream());
    }

    /** Drops the watch counts, which the adapters draw at random. */
    private static List<String> without(List<String> texts) {
        // Changes the given list in place and returns it.
        texts.removeIf(s -> s.endsWith("万"));
        return texts;
    }
}
