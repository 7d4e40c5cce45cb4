package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/**
 * Hands a batch of events or sync records to the handler whose check accepts its first one:
 * friend/black/no-disturb/blocked sync by operation, group sync by scene, group approval by event type.
 */
public final class GroupEventRouter {
    private static final String TAG = GroupEventRouter.class.getSimpleName();

    public static void route(String key, List<ContactProtocolEvent> events, int type, boolean flag,
                             BasicCallback callback) {
        // get(0) throws on an empty list, so events must not be empty. Only the first event is
        // checked, and the whole batch goes to one handler.
        ContactProtocolEvent first = events.get(0);
        BaseGroupHandler handler;
        // The checks run in this order, so a batch that matches several goes to the first handler
        // that accepts it.
        if (FriendSyncHelper.isValidType(first.getOperation())) {
            handler = new FriendSyncHelper();
        } else if (GroupSyncDispatcher.isSupportedType((int) first.getSceneId())) {
            handler = new GroupSyncDispatcher();
        } else if (GroupApprovalHandler.isApprovalEvent(first.getEventType())) {
            handler = new GroupApprovalHandler();
        } else {
            Logger.warn(TAG, "no handler for event type " + first.getEventType());
            // An unmatched batch is dropped, and the callback is never called.
            return;
        }
        handler.handle(key, events, type, flag, callback);
    }
}
