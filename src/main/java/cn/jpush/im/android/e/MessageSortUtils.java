/*
 * Orders chat messages for display within a conversation. Ties in creation time are broken by
 * server message id.
 */
package cn.jpush.im.android.e;

import cn.jpush.im.android.chatroom.ChatMessage;

import java.util.Comparator;

public final class MessageSortUtils {

    /** Oldest first, by creation time and then server id. */
    public static class ConversationComparator implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage a, ChatMessage b) {
            int order = Long.compare(a.getCreateTime(), b.getCreateTime());
            if (order != 0) {
                return order;
            }
            // A message without a server id counts as 0, so it sorts before any positive id with
            // the same create time.
            long idA = a.getServerMessageId() == null ? 0 : a.getServerMessageId();
            long idB = b.getServerMessageId() == null ? 0 : b.getServerMessageId();
            return Long.compare(idA, idB);
        }
    }
}
