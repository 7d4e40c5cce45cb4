package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

public abstract class Message {
    public abstract ConversationType getTargetType();

    public abstract MessageContent getContent();

    public abstract ContentType getContentType();

    public abstract long getCreateTime();

    public abstract Long getServerMessageId();

    /** The sender's username. */
    public abstract String getFromID();
}
