package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

/** A conversation's information was refreshed. */
public class ConversationRefreshEvent {
    private final Conversation conversation;
    private final Reason reason;

    public enum Reason {
        CONVERSATION_INFO_UPDATED
    }

    public ConversationRefreshEvent(Conversation conversation, Reason reason) {
        this.conversation = conversation;
        this.reason = reason;
    }
}
