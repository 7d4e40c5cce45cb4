package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.model.GroupInfo;

public final class GetGroupInfoListTaskMng {

    /** One group of a batch request; the info is filled in from the reply. */
    public static class GroupEntity {
        final long gid;
        GroupInfo info;

        public GroupEntity(long gid, GroupInfo info) {
            this.gid = gid;
            this.info = info;
        }
    }
}
