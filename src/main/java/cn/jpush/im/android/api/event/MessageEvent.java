package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/** A new single or group message. */
public class MessageEvent extends MessageBaseEvent {
    private final Message message;

    public MessageEvent(int responseCode, String responseDesc, Message message) {
        super(responseCode, responseDesc);
        this.message = message;
    }
}
