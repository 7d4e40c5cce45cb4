/*
 * Base for one group sync page. A subclass's applyUpdates collects group ids from the events into
 * groupIds, so it runs before executeSync. executeSync then starts a fetch for each collected id,
 * records the page's events as synced and reports code 0.
 */
package cn.jpush.im.android.helpers.group.delegates;

import cn.jpush.im.android.conversation.SyncRecordStore;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A group sync page: works out which groups changed, then refetches their infos. */
public abstract class GroupSyncDelegate {
    protected final List<ContactProtocolEvent> events;
    /**
     * A LinkedHashSet keeps first-seen order and drops repeated gids, so each group is fetched
     * once per page.
     */
    protected final Set<Long> groupIds = new LinkedHashSet<>();

    protected GroupSyncDelegate(List<ContactProtocolEvent> events) {
        // A null list becomes an empty one, so the loops and markSynced never get null.
        this.events = events == null ? Collections.<ContactProtocolEvent>emptyList() : events;
    }

    public abstract void applyUpdates();

    public void executeSync(BasicCallback callback) {
        for (Long gid : groupIds) {
            // The fetch has no callback and runs on the background pool (sync false), with members
            // and without the no-disturb and blocked states.
            new GetGroupInfoTask(gid, null, true, false).execute();
        }
        SyncRecordStore.getInstance().markSynced(0L, events);
        // The callback fires once the fetches are queued, without waiting for any of them to
        // finish.
        FeatureSwitch.invokeCallback(callback, 0, "");
    }
}
