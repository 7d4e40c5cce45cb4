/*
 * Checks the two-level category picker against the stub backend. The first list holds the
 * top-level kinds, and the second shows the children of the selected kind. Picking a child returns
 * it to the caller and finishes the activity.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.TestBackend;
import com.welrara.phonelive.bean.LiveMenuBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LiveKindsChooseActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Collects the name of every adapter item in order; each item is cast to
     * LiveMenuBean.KindsMenuEntity, so any other item type fails with a ClassCastException.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((LiveMenuBean.KindsMenuEntity) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void showsTwoLevelsAndReturnsTheChosenKind() throws Exception {
        LiveKindsChooseActivity activity = Robolectric.buildActivity(LiveKindsChooseActivity.class).setup().get();
        final ListView first = activity.findViewById(R.id.classify_firslist);
        ListView second = activity.findViewById(R.id.classify_secondlist);
        // The lists fill only after the backend answers, so the test waits for the first list's
        // adapter before reading either list.
        TestBackend.waitFor(() -> first.getAdapter() != null);

        assertEquals("Choose a category", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Games", "Talent", "Outdoor"), names(first));
        // Before any tap, the second list already shows the children of the first kind, here two
        // entries.
        assertEquals(Arrays.asList("Strategy", "Racing"), names(second));

        // Tapping position 1 replaces the second list with that kind's three children.
        shadowOf(first).performItemClick(1);
        assertEquals(Arrays.asList("Singing", "Dance", "Comedy"), names(second));

        // Choosing child position 1 sets result code 1 with res_name and res_id extras, copies the
        // name into live_kind and finishes the activity.
        shadowOf(second).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, shadow.getResultCode());
        assertEquals("Dance", shadow.getResultIntent().getStringExtra("res_name"));
        assertEquals("22", shadow.getResultIntent().getStringExtra("res_id"));
        assertEquals("Dance", ((TextView) activity.findViewById(R.id.live_kind)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
