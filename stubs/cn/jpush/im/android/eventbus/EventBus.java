/**
 * Stands in for the IM SDK's repackaged copy of the event bus: a bus of its own
 * (separate from the app's default greenrobot bus) that hands posts on to greenrobot EventBus.
 */
package cn.jpush.im.android.eventbus;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.builder().build();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.post(event);
    }
}
