package cn.jpush.im.android.helpers;

import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.common.MessageNotifier;

public final class MessageHelper {

    /** Drops the messages waiting to be shown and their notifications, and recounts the unread total. */
    public static void clearMessages() {
        MessageNotifier.getInstance().clearNotifications();
        // Recounted after clearing, so the unread total no longer includes the dropped messages.
        ConversationCache.refresh();
    }
}
