/*
 * Holds a decoded event under aliased getters, filled through Builder. Builder writes straight
 * into one instance and build hands back that same object, so setter calls made after build still
 * change the built event. Fields that are never set keep Java defaults (0), except uids and
 * description, which start as an empty list and ByteString.EMPTY.
 */
package cn.jpush.im.android.protocol.packets.events;

import com.google.protobuf.ByteString;

import java.util.Collections;
import java.util.List;

/**
 * A contact, group or sync event. The handlers read some fields under more than one name:
 * type = eventType, operator = fromUid = uid, targets = toUidList = memberIds = uids,
 * group = gid = groupId, ctime = cTime, message time = ctimeMs = msgCTime, bytes = description = desc = content.
 */
public final class ContactProtocolEvent {
    private long eventId;
    private int eventType;
    private long fromUid;
    /**
     * Starts as an empty list so an event built without setUids can be iterated. setUids stores
     * whatever reference it gets, null included.
     */
    private List<Long> uids = Collections.emptyList();
    private long gid;
    private long fromGid;
    private long targetGid;
    private long msgId;
    private int extra;
    private int returnCode;
    private long ctime;
    private long ctimeMs;
    /**
     * Starts as ByteString.EMPTY rather than null. The three description getters all return this
     * one field.
     */
    private ByteString description = ByteString.EMPTY;
    private long sequence;
    private long requestId;
    private long sceneId;
    private int operation;

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Same field as getEventType. Callers such as the incremental group sync compare it with small
     * codes like 1 and 2.
     */
    public int getType() {
        return eventType;
    }

    public long getFromUid() {
        return fromUid;
    }

    /**
     * Returns fromUid, the sender, not an entry of uids.
     */
    public long getUid() {
        return fromUid;
    }

    /**
     * getToUidList, getMemberIds and getUids all return the same list object. A change made
     * through one shows in the others.
     */
    public List<Long> getToUidList() {
        return uids;
    }

    public List<Long> getMemberIds() {
        return uids;
    }

    public List<Long> getUids() {
        return uids;
    }

    public long getGid() {
        return gid;
    }

    public long getGroupId() {
        return gid;
    }

    public long getFromGid() {
        return fromGid;
    }

    public long getTargetGid() {
        return targetGid;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getExtra() {
        return extra;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public long getCtime() {
        return ctime;
    }

    /**
     * Same value as getCtime. It is separate from ctimeMs, which getCtimeMs and getMsgCTime
     * return.
     */
    public long getCTime() {
        return ctime;
    }

    public long getCtimeMs() {
        return ctimeMs;
    }

    public long getMsgCTime() {
        return ctimeMs;
    }

    public ByteString getDescription() {
        return description;
    }

    public ByteString getDesc() {
        return description;
    }

    public ByteString getContent() {
        return description;
    }

    public long getSequence() {
        return sequence;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getSceneId() {
        return sceneId;
    }

    public int getOperation() {
        return operation;
    }

    public static final class Builder {
        /**
         * One event per Builder. A second build returns the same object, not a copy.
         */
        private final ContactProtocolEvent event = new ContactProtocolEvent();

        public Builder setEventId(long v) {
            event.eventId = v;
            return this;
        }

        public Builder setEventType(int v) {
            event.eventType = v;
            return this;
        }

        public Builder setFromUid(long v) {
            event.fromUid = v;
            return this;
        }

        public Builder setUids(List<Long> v) {
            // Keeps the caller's list reference without copying it, so later changes to that list
            // show in the event.
            event.uids = v;
            return this;
        }

        public Builder setGid(long v) {
            event.gid = v;
            return this;
        }

        public Builder setFromGid(long v) {
            event.fromGid = v;
            return this;
        }

        public Builder setTargetGid(long v) {
            event.targetGid = v;
            return this;
        }

        public Builder setMsgId(long v) {
            event.msgId = v;
            return this;
        }

        public Builder setExtra(int v) {
            event.extra = v;
            return this;
        }

        public Builder setReturnCode(int v) {
            event.returnCode = v;
            return this;
        }

        public Builder setCtime(long v) {
            event.ctime = v;
            return this;
        }

        public Builder setCtimeMs(long v) {
            event.ctimeMs = v;
            return this;
        }

        public Builder setDescription(ByteString v) {
            event.description = v;
            return this;
        }

        public Builder setSequence(long v) {
            event.sequence = v;
            return this;
        }

        public Builder setRequestId(long v) {
            event.requestId = v;
            return this;
        }

        public Builder setSceneId(long v) {
            event.sceneId = v;
            return this;
        }

        public Builder setOperation(int v) {
            event.operation = v;
            return this;
        }

        public ContactProtocolEvent build() {
            // No checks are made. Any field the builder never set keeps its default.
            return event;
        }
    }
}
