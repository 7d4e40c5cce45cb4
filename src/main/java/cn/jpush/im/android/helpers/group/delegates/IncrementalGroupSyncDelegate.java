package cn.jpush.im.android.helpers.group.delegates;

import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;

import java.util.List;

/** Scene 201: records of groups added (type 1) or removed (type 2); the changed groups are refetched. */
public class IncrementalGroupSyncDelegate extends GroupSyncDelegate {
    public IncrementalGroupSyncDelegate(List<ContactProtocolEvent> events) {
        super(events);
    }

    @Override
    public void applyUpdates() {
        for (ContactProtocolEvent event : events) {
            // Only types 1 and 2 mark a change. A page holding no such record fetches nothing but
            // is still marked synced.
            if (event.getType() == 1 || event.getType() == 2) {
                groupIds.addAll(event.getUids());
            }
        }
    }
}
