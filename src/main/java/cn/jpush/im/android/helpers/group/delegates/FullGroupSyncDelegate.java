package cn.jpush.im.android.helpers.group.delegates;

import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;

import java.util.List;

/** Scene 200: the records list all the groups of the user; every one is refetched. */
public class FullGroupSyncDelegate extends GroupSyncDelegate {
    public FullGroupSyncDelegate(List<ContactProtocolEvent> events) {
        super(events);
    }

    @Override
    public void applyUpdates() {
        // Every uid in every record is taken as a group id. The set drops ids repeated across
        // records.
        for (ContactProtocolEvent event : events) {
            groupIds.addAll(event.getUids());
        }
    }
}
