package cn.jpush.im.android.api.model;

import java.util.List;

/** A conversation with a user, a group or a chat room. */
public abstract class Conversation {
    public abstract String getTitle();

    public abstract String getTargetId();

    public abstract int getUnReadMsgCnt();

    public abstract boolean resetUnreadCount();

    public abstract Message getLatestMessage();

    /** Up to limit messages, newest first, skipping the offset newest. */
    public abstract List<Message> getMessagesFromNewest(int offset, int limit);

    /** All messages, oldest first. */
    public abstract List<Message> getAllMessage();
}
