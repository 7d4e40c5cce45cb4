package cn.jpush.im.android.api.model;

import cn.jpush.im.android.e.AvatarUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class GroupInfo {
    protected String groupName;
    protected String avatar;
    protected int noDisturb;
    protected Set<Long> memberIds = new LinkedHashSet<>();

    public String getGroupName() {
        return groupName;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    /** Ids of the group's members. */
    public Set<Long> getGroupMembers() {
        return memberIds;
    }

    public File getAvatarFile() {
        String path = AvatarUtils.getAvatarPath(avatar);
        return path == null ? null : new File(path);
    }
}
