/*
 * Holds a synced chat message as an immutable tree. The top object keeps sender, type, time and
 * id, plus a Content (JSON bytes and a Notification) and an Options. Every class only stores its
 * constructor arguments in final fields and returns them, with no null checks or decoding.
 */
package cn.jpush.im.android.protocol.proto.sync;

import com.google.protobuf.ByteString;

/** A chat message as synced (online or roaming): sender, type, time, server id, content and options. */
public final class SyncedMessage {
    private final long fromUid;
    private final int msgType;
    private final long ctime;
    private final long msgid;
    /**
     * May be null if the creator passed null. Callers reaching the JSON or notification through it
     * must allow for that.
     */
    private final Content content;
    private final Options options;

    public SyncedMessage(long fromUid, int msgType, long ctime, long msgid, Content content, Options options) {
        this.fromUid = fromUid;
        this.msgType = msgType;
        this.ctime = ctime;
        this.msgid = msgid;
        this.content = content;
        this.options = options;
    }

    public long getFromUid() {
        return fromUid;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getCtime() {
        return ctime;
    }

    public long getMsgid() {
        return msgid;
    }

    public Content getContent() {
        return content;
    }

    public Options getOptions() {
        return options;
    }

    /** The message JSON and how its notification looks. */
    public static final class Content {
        private final ByteString json;
        private final Notification notification;

        public Content(ByteString json, Notification notification) {
            this.json = json;
            this.notification = notification;
        }

        public ByteString getJson() {
            return json;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    /**
     * Notification settings carried with the content. The flag and the three byte strings are
     * stored independently; nothing here ties title or text to customEnabled.
     */
    public static final class Notification {
        private final boolean customEnabled;
        private final ByteString title;
        private final ByteString text;
        /**
         * Raw bytes stored as given. Like title and text, it is not decoded here.
         */
        private final ByteString atPrefix;

        public Notification(boolean customEnabled, ByteString title, ByteString text, ByteString atPrefix) {
            this.customEnabled = customEnabled;
            this.title = title;
            this.text = text;
            this.atPrefix = atPrefix;
        }

        public boolean getCustomEnabled() {
            return customEnabled;
        }

        public ByteString getTitle() {
            return title;
        }

        public ByteString getText() {
            return text;
        }

        public ByteString getAtPrefix() {
            return atPrefix;
        }
    }

    /**
     * Per-message options. Only the noNotification flag exists.
     */
    public static final class Options {
        private final boolean noNotification;

        /**
         * Immutable once built; getNoNotification returns the flag exactly as passed.
         */
        public Options(boolean noNotification) {
            this.noNotification = noNotification;
        }

        public boolean getNoNotification() {
            return noNotification;
        }
    }
}
