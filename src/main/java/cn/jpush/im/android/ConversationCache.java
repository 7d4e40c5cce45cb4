package cn.jpush.im.android;

import cn.jpush.im.android.conversation.ConversationManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide state of the conversations: the app Context (shared with {@link SdkContext}),
 * the key of the chat on screen (no notification for it) and the total unread count.
 */
public class ConversationCache extends SdkContext {
    public static volatile String chattingTargetKey;
    private static final AtomicInteger totalUnread = new AtomicInteger();

    public static int getUnreadCount() {
        return totalUnread.get();
    }

    public static void addUnreadCount(int delta) {
        totalUnread.addAndGet(delta);
    }

    /** Recounts the total over the conversations that are not set to no-disturb. */
    public static void refresh() {
        ConversationManager.computeTotalUnreadCount(totalUnread);
    }

    /** A no-disturb setting changed, which changes which conversations count. */
    public static void refreshNoDisturb() {
        refresh();
    }
}
