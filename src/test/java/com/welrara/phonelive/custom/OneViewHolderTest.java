/*
 * Checks OneViewHolder's ten-second countdown, advancing Robolectric's main looper clock instead
 * of waiting in real time. The holder shows a name, counts down once per second and passes a
 * refuse tap to its callback. It calls its completion callback one second after showing 0, and it
 * can be removed and set up again.
 */
package com.welrara.phonelive.custom;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OneViewHolderTest {

    @Test
    public void countsDownToCompletionAndPassesTheRefuseTap() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        OneViewHolder holder = new OneViewHolder(parent.getContext(), parent);
        LiveBean bean = new LiveBean();
        bean.setUser_nicename("Omar");
        AtomicInteger completed = new AtomicInteger();
        AtomicInteger refused = new AtomicInteger();
        // Each callback only counts its calls, so the test can check when and how often it runs.
        holder.setData(bean, completed::incrementAndGet, refused::incrementAndGet);

        TextView countDown = parent.findViewById(R.id.countDown);
        assertEquals("Omar", ((TextView) parent.findViewById(R.id.uname)).getText().toString());
        assertEquals("10", countDown.getText().toString());
        // Three seconds of looper time take the display from 10 to 7, one per second.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("7", countDown.getText().toString());

        // A refuse tap reaches its callback at once but does not stop the countdown.
        parent.findViewById(R.id.btn_refuse).performClick();
        assertEquals(1, refused.get());
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals("0", countDown.getText().toString());
        // At 10 s the display shows 0 but completion has not run yet; it runs one second later, at
        // 11 s.
        assertEquals(0, completed.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, completed.get());

        holder.cancel();
        holder.hide();
        // cancel and hide leave the parent with no child views.
        assertEquals(0, parent.getChildCount());

        // the next wait request counts down again
        holder.setData(bean, completed::incrementAndGet, null);
        // A new setData restarts from 10, so one second later the display shows 9; a null refuse
        // callback is accepted here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("9", ((TextView) parent.findViewById(R.id.countDown)).getText().toString());
    }
}
