/*
 * Robolectric tests for the SDK's licence check and its effect panel. initAndWait sets the auth
 * URL property, resets the shared init status to not initialised, starts init, then polls up to
 * 100 times at 50 ms, about five seconds, for the status to change. When no licence is obtained,
 * render calls return their input texture id unchanged. The panel test shows the panel in an
 * activity, lays out its list, and checks that clicks and seek-bar changes reach the manager and
 * persist in preferences that a newly built manager reads back.
 */
package cn.lanratra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;


import com.welrara.phonelive.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanratra.sdk.bean.InitStatus;
import cn.lanratra.sdk.bean.TiRotation;
import cn.lanratra.sdk.library.JniMethod;
import cn.lanratra.sdk.util.BeautyPrefs;
import cn.lanratra.tiui.TiPanelLayout;
import stubserver.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class TiSDKTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The auth URL property is global to the JVM, so it is cleared after each test rather than
     * leak into the next.
     */
    @After
    public void clearUrl() {
        System.clearProperty("lanratra.auth.url");
    }

    private static InitStatus initAndWait(String authUrl) throws InterruptedException {
        System.setProperty("lanratra.auth.url", authUrl);
        InitStatus status = TiSDK.getInstance().getInitStatus();
        // The status object belongs to the singleton and keeps the previous test's value, so it is
        // reset first; otherwise the loop would end at once.
        status.setStatus(InitStatus.NOT_INITIALIZED);
        TiSDK.init("YOUR_TISDK_KEY", RuntimeEnvironment.getApplication());
        // Returns whatever status was reached, even one still not initialised after the last poll,
        // and lets the caller assert on it.
        for (int i = 0; i < 100 && status.getStatus() == InitStatus.NOT_INITIALIZED; i++) {
            Thread.sleep(50);
        }
        return status;
    }

    @Test
    public void licenceServerRefusesAndTexturesPassUnchanged() throws Exception {
        LicenceServer server = new LicenceServer().start();
        try {
            InitStatus status = initAndWait(server.url());
            assertEquals(-102, status.getStatus());
            TiSDKManager manager = new TiSDKManagerBuilder().build();
            // Without a licence the render call returns the input texture id 7 unchanged.
            assertEquals(7, manager.renderTexture2D(7, 720, 1280, TiRotation.CLOCKWISE_ROTATION_0, false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerAndOfflineKeyEndRefused() throws Exception {
        // The unreachable URL leaves the SDK without a key, so the status is NO_KEY.
        InitStatus status = initAndWait("http://127.0.0.1:1/api/v1/auth/getEncryptKey");
        assertEquals(JniMethod.NO_KEY, status.getStatus());

        // Offline init with this key does not succeed either, and rendering still returns texture
        // 3, here with the last flag set to true.
        TiSDK.initOffline("YOUR_TISDK_KEY", context);
        assertFalse(TiSDK.getInstance().getInitStatus().isSuccess());
        assertEquals(3, new TiSDKManagerBuilder().build().renderTexture2D(3, 720, 1280,
                TiRotation.CLOCKWISE_ROTATION_0, true));
    }

    @Test
    public void panelChangesManagerAndPrefsKeepThem() {
        // Offline init lets the manager be built without any server.
        TiSDK.initOffline("YOUR_TISDK_KEY", context);
        TiSDKManager manager = new TiSDKManagerBuilder().build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TiPanelLayout panel = new TiPanelLayout(activity).init(manager);
        activity.setContentView(panel);
        // The panel starts hidden; show, followed by idling the main looper, makes it visible and
        // fills its list.
        assertNotEquals(android.view.View.VISIBLE, panel.getVisibility());
        panel.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = panel.findViewById(R.id.ti_list);
        // Measuring and laying out the list by hand makes its item views exist as children that
        // can be clicked.
        list.measure(2000, 200);
        list.layout(0, 0, 2000, 200);

        boolean beauty = manager.isBeautyEnable();
        // The first item toggles beauty, and a fresh BeautyPrefs reads the same value back, so the
        // change was saved.
        list.getChildAt(0).performClick();
        assertEquals(!beauty, manager.isBeautyEnable());
        assertEquals(!beauty, new BeautyPrefs().isBeautyEnable());

        // Item 6 puts eye magnifying on the seek bar: progress 83 shows on this manager and on a
        // newly built one, while chin slimming stays at 50.
        list.getChildAt(6).performClick();
        SeekBar seekBar = panel.findViewById(R.id.ti_seek);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 83, true);
        assertEquals(83, manager.getEyeMagnifying());
        assertEquals(83, new TiSDKManagerBuilder().build().getEyeMagnifying());
        assertEquals(50, manager.getChinSlimming());
    }
}
