/*
 * Exercises the recorded-video player screen without any server. Tests call its onPlayEvent
 * callback directly with event codes and Bundles, then read the seek bar, the time labels and
 * private player fields. Every screen is opened with a title and a url extra. The main looper is
 * idled so that posted startup work runs before the assertions.
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrara.phonelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveRecordPlayActivityTest {

    /**
     * A null url still goes in as the url extra; getStringExtra yields null for it, which the last
     * test relies on.
     */
    private ActivityController<LiveRecordPlayActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRecordPlayActivity.class)
                .putExtra("title", "Evening songs").putExtra("url", url);
        ActivityController<LiveRecordPlayActivity> controller = Robolectric.buildActivity(LiveRecordPlayActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(LiveRecordPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object player(LiveRecordPlayActivity activity, String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPlayer"), field);
    }

    /**
     * Builds the Bundle a progress event carries, under the keys the activity reads for position,
     * total length and buffered length.
     */
    private static Bundle progress(int progress, int duration, int playable) {
        Bundle bundle = new Bundle();
        bundle.putInt("EVT_PLAY_PROGRESS", progress);
        bundle.putInt("EVT_PLAY_DURATION", duration);
        bundle.putInt("EVT_PLAYABLE_DURATION", playable);
        return bundle;
    }

    @Test
    public void followsProgressSeeksAndLoops() {
        LiveRecordPlayActivity activity = open("video/99.mp4").get();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals("Evening songs", text(activity, R.id.title));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressbar).getVisibility());

        // Event 2005 with 150 of 300 and 200 buffered sets the bar's max, progress and secondary
        // progress; the labels show the same values as minutes and seconds, so 150 becomes 02:30
        // and 300 becomes 05:00.
        activity.onPlayEvent(2005, progress(150, 300, 200));
        assertEquals(300, seekBar.getMax());
        assertEquals(150, seekBar.getProgress());
        assertEquals(200, seekBar.getSecondaryProgress());
        assertEquals("02:30", text(activity, R.id.curPosition));
        assertEquals("05:00", text(activity, R.id.duration));

        // A drag is simulated by calling the listener around setProgress; on release the label
        // shows 100 as 01:40 and the player's position becomes 100.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(100);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("01:40", text(activity, R.id.curPosition));
        assertEquals(100, player(activity, "position"));

        // Event 2006 resets the bar, the label and the player position to zero and leaves the
        // player unpaused, so playback carries on from the start.
        activity.onPlayEvent(2006, new Bundle());
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00", text(activity, R.id.curPosition));
        assertEquals(0, player(activity, "position"));
        assertFalse((boolean) player(activity, "paused"));
    }

    @Test
    public void afterAnErrorPauseLeavesThePlayerAlone() {
        ActivityController<LiveRecordPlayActivity> controller = open("video/99.mp4");
        LiveRecordPlayActivity activity = controller.get();
        activity.onPlayEvent(2005, progress(30, 60, 60));
        // Event -2301 after progress 30 of 60 resets the bar and the label to zero.
        activity.onPlayEvent(-2301, new Bundle());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals("00:00", text(activity, R.id.curPosition));

        // Once that event has arrived, pausing the activity must not pause the player.
        controller.pause();
        assertFalse((boolean) player(activity, "paused"));
    }

    @Test
    public void withoutAUrlNothingPlays() {
        ActivityController<LiveRecordPlayActivity> controller = open(null);
        // With no url, mVideoPlay stays false and the progress bar stays visible.
        assertFalse((boolean) ReflectionHelpers.getField(controller.get(), "mVideoPlay"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progressbar).getVisibility());
    }
}
