/*
 * Checks that PublishShareAdapter lets at most one share target be chosen. A tap selects an item
 * and deselects the rest, and a tap on the chosen item clears the choice. getType and each item's
 * icon follow along.
 */
package com.welrara.phonelive.video.shortvideo.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.welrara.phonelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PublishShareAdapterTest {

    @Test
    public void keepsOneChosenTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Three targets; wchat uses the video_p_pyq drawables, not ones named after wchat.
        PublishShareAdapter adapter = new PublishShareAdapter(new String[]{"qq", "wx", "wchat"});
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs pending layout so the three item views exist before they are tapped.
        ShadowLooper.idleMainLooper();

        list.getChildAt(0).performClick();
        // Choosing index 2 after index 0 moves the choice instead of adding a second one.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("wchat", adapter.getType());
        assertEquals(R.drawable.video_p_qq_unselected, icon(list, 0));
        assertEquals(R.drawable.video_p_wx_unselected, icon(list, 1));
        assertEquals(R.drawable.video_p_pyq_selected, icon(list, 2));

        // Tapping the chosen item again deselects it and leaves getType null.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(adapter.getType());
        assertEquals(R.drawable.video_p_pyq_unselected, icon(list, 2));
    }

    private static int icon(RecyclerView list, int position) {
        // Each item view is itself the ImageView; the drawable's source resource tells selected
        // from unselected.
        return shadowOf(((ImageView) list.findViewHolderForAdapterPosition(position).itemView).getDrawable()).getCreatedFromResId();
    }
}
