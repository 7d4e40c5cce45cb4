package cn.jpush.im.android.api.event;

/** A contact (friend) event. */
public class ContactNotifyEvent {
    private final Builder data;

    private ContactNotifyEvent(Builder data) {
        this.data = data;
    }

    public static class Builder {
        long cTime;
        String desc;
        long eventId;
        int eventType;
        int extra;
        long gid;
        int returnCode;
        String fromUsername;
        String fromUserAppKey;

        public Builder setcTime(long cTime) {
            this.cTime = cTime;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setEventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setExtra(int extra) {
            this.extra = extra;
            return this;
        }

        public Builder setGid(long gid) {
            this.gid = gid;
            return this;
        }

        public Builder setReturnCode(int returnCode) {
            this.returnCode = returnCode;
            return this;
        }

        public Builder setFromUsername(String fromUsername) {
            this.fromUsername = fromUsername;
            return this;
        }

        public Builder setfromUserAppKey(String appKey) {
            this.fromUserAppKey = appKey;
            return this;
        }

        public ContactNotifyEvent build() {
            return new ContactNotifyEvent(this);
        }
    }
}
