package cn.jpush.im.android.api.event;

/** A request to join a group was refused. */
public class GroupApprovalRefuseEvent extends GroupApprovalEvent {
    protected GroupApprovalRefuseEvent(Builder data) {
        super(data);
    }

    public static class Builder extends GroupApprovalEvent.Builder {
        @Override
        public Builder setFromUserName(String fromUserName) {
            super.setFromUserName(fromUserName);
            return this;
        }

        @Override
        public GroupApprovalRefuseEvent genEvent() {
            return new GroupApprovalRefuseEvent(this);
        }
    }
}
