/*
 * Holds a pushed message in one immutable object: all four fields are final and set only by the
 * constructor.
 */
package cn.jpush.im.android.protocol.proto.message;

import com.google.protobuf.ByteString;

/** A message pushed to this client: sender, the message JSON, time and server id. */
public final class ReceivedMessage {
    private final long fromUid;
    /**
     * The message JSON as raw bytes, stored as passed with no null check or decoding.
     */
    private final ByteString content;
    private final long ctime;
    private final long msgid;

    /**
     * Arguments are stored unchecked, so a null content stays null.
     */
    public ReceivedMessage(long fromUid, ByteString content, long ctime, long msgid) {
        this.fromUid = fromUid;
        this.content = content;
        this.ctime = ctime;
        this.msgid = msgid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public ByteString getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }

    public long getMsgid() {
        return msgid;
    }
}
