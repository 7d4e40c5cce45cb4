package cn.jpush.im.android.api.event;

/** Common part of the message events: a status code (0 = success) and its description. */
public class MessageBaseEvent {
    protected final int responseCode;
    protected final String responseDesc;

    protected MessageBaseEvent(int responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }
}
