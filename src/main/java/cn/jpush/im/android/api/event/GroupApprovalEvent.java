package cn.jpush.im.android.api.event;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.e.UserChangeNotifier;

import java.util.List;

/** A request to join a group, waiting for approval. */
public class GroupApprovalEvent {
    protected final Builder data;

    protected GroupApprovalEvent(Builder data) {
        this.data = data;
    }

    public String getFromUserName() {
        return data.fromUserName;
    }

    public String getFromUserAppKey() {
        String appKey = UserChangeNotifier.getAppKey(data.fromUid);
        return appKey == null ? JCoreInterface.getAppKey() : appKey;
    }

    public static class Builder {
        long cTime;
        String desc;
        long eventId;
        int eventType;
        int extra;
        long gid;
        long fromUid;
        List<Long> toUidList;
        long fromGid;
        int returnCode;
        String fromUserName;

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

        public Builder setFromUid(long fromUid) {
            this.fromUid = fromUid;
            return this;
        }

        public Builder setToUidList(List<Long> toUidList) {
            this.toUidList = toUidList;
            return this;
        }

        public Builder setFromGid(long fromGid) {
            this.fromGid = fromGid;
            return this;
        }

        public Builder setReturnCode(int returnCode) {
            this.returnCode = returnCode;
            return this;
        }

        public Builder setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
            return this;
        }

        public GroupApprovalEvent genEvent() {
            return new GroupApprovalEvent(this);
        }
    }
}
