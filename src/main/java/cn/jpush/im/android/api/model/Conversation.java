package cn.jpush.im.android.api.model;

/** A conversation with a user, a group or a chat room. */
public abstract class Conversation {
    public abstract String getTitle();

    public abstract String getTargetId();
}
