package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/**
 * Drives a batch of contact/group events or sync records in two steps: collect what the
 * events change, then fetch the users involved, apply and call back. The handlers name the
 * steps differently (processEvents/skipEvents/applyUpdates for the first,
 * fetchUserInfoAndDispatch/handleEvents/executeSync for the second); each overrides one name
 * per step and the others hand on to it.
 */
public abstract class BaseGroupHandler {

    /**
     * Final so every handler runs the two steps in this order. A subclass that overrides a name
     * without calling super cuts off the names after it in the chain.
     */
    public final void handle(String key, List<ContactProtocolEvent> events, int type, boolean flag,
                             BasicCallback callback) {
        // Each step receives the same key, type and flag, only under different parameter names.
        processEvents(key, events, type, flag);
        fetchUserInfoAndDispatch(events, flag, callback);
    }

    protected void processEvents(String key, List<ContactProtocolEvent> events, int groupType,
                                 boolean allOfflineEventsReceived) {
        skipEvents(key, events, groupType, allOfflineEventsReceived);
    }

    protected void skipEvents(String user, List<ContactProtocolEvent> events, int checkStart, boolean fill) {
        applyUpdates(user, events, checkStart, fill);
    }

    protected void applyUpdates(String fullSyncSig, List<ContactProtocolEvent> events, int pageSize, boolean local) {
        // Default for handlers that have nothing to collect; it only logs the count.
        Logger.debug(getClass().getSimpleName(), "nothing to collect from " + events.size() + " events");
    }

    protected void fetchUserInfoAndDispatch(List<ContactProtocolEvent> events, boolean flag, BasicCallback callback) {
        handleEvents(events, flag, callback);
    }

    protected void handleEvents(List<ContactProtocolEvent> events, boolean flag, BasicCallback callback) {
        executeSync(events, flag, callback);
    }

    protected void executeSync(List<ContactProtocolEvent> events, boolean local, BasicCallback callback) {
        // Default second step: reports success with no data, so the callback is answered even when
        // a handler adds nothing.
        FeatureSwitch.invokeCallback(callback, 0, "");
    }
}
