package cn.jpush.im.android.chatroom;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A group as the SDK keeps it: a database row and the cached target of a group conversation. */
public class GroupEntity extends GroupInfo {
    private int id;
    private long groupID;
    private String groupOwner;
    private long ownerId;
    private String groupDescription;
    private int groupLevel;
    private int groupFlag;
    private int maxMemberCount;
    private int blocked;
    /** Silenced members. */
    private Set<Long> idSet = new LinkedHashSet<>();

    public long getGroupID() {
        return groupID;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isGroupBlocked() {
        return blocked == 1;
    }

    public Collection<Long> getMemberIds() {
        return memberIds;
    }

    public Set<Long> getGroupMemberUserIds() {
        return memberIds;
    }

    public void setId(int rowId) {
        id = rowId;
    }

    public void setGroupID(long gid) {
        groupID = gid;
    }

    public void setGroupOwner(String owner) {
        groupOwner = owner;
    }

    public void setOwnerId(long uid) {
        ownerId = uid;
    }

    public void setGroupName(String name) {
        groupName = name;
    }

    public void setName(String name) {
        groupName = name;
    }

    public void setGroupDescription(String text) {
        groupDescription = text;
    }

    public void setDescription(String text) {
        groupDescription = text;
    }

    public void setGroupLevel(int level) {
        groupLevel = level;
    }

    public void setGroupFlag(int flag) {
        groupFlag = flag;
    }

    public void setMaxMemberCount(int count) {
        maxMemberCount = count;
    }

    public void setNoDisturb(int value) {
        noDisturb = value;
    }

    /** The no-disturb flag, as the conversation cache sets it. */
    public void setFlag(int value) {
        noDisturb = value;
    }

    public void setBlocked(int value) {
        blocked = value;
    }

    /** The blocked flag, as the conversation cache sets it. */
    public void setCount(int value) {
        blocked = value;
    }

    public void setAvatar(String mediaId) {
        avatar = mediaId;
    }

    public void setIdSet(Set<Long> ids) {
        idSet = ids == null ? new LinkedHashSet<Long>() : ids;
    }

    public synchronized void setGroupMemberIds(Set<Long> ids) {
        setMemberIds(ids);
    }

    public synchronized void setMembers(List<Long> ids) {
        setMemberIds(ids);
    }

    public synchronized void setMemberIds(Collection<Long> ids) {
        memberIds = ids == null ? new LinkedHashSet<Long>() : new LinkedHashSet<>(ids);
    }

    public synchronized void addMemberIds(Collection<Long> ids) {
        if (ids != null) {
            memberIds.addAll(ids);
        }
    }

    public synchronized void appendMemberIds(List<Long> ids) {
        addMemberIds(ids);
    }

    public synchronized void addMemberId(Long uid) {
        memberIds.add(uid);
    }

    public synchronized void addMemberInfo(UserInfo user) {
        memberIds.add(user.getUserID());
    }

    public synchronized boolean removeMemberIds(List<Long> ids) {
        return memberIds.removeAll(ids);
    }

    public synchronized boolean removeAdminIds(List<Long> ids) {
        return idSet.removeAll(ids);
    }
}
