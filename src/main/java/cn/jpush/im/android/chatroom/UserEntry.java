package cn.jpush.im.android.chatroom;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.Map;

/** A user as the SDK keeps it: a database row and a cache entry. */
public class UserEntry extends UserInfo {
    private String userName;
    private String appKey;
    private String noteText;
    private String signature;
    private String birthday;
    private String region;
    private String address;
    private String genderString;
    private Gender gender = Gender.unknown;
    private Map<String, String> extras;
    private String displayName;
    private String uniqueId;
    private boolean friend;
    private int flag;
    private int star;
    private int mark;
    private int blacklist;

    /** Takes the profile of another entry of the same user; states and notes only when asked. */
    public void updateFrom(UserEntry other, boolean withStates, boolean withNotes, boolean clearNotes) {
        userName = other.userName;
        appKey = other.appKey;
        nickname = other.nickname;
        signature = other.signature;
        birthday = other.birthday;
        region = other.region;
        address = other.address;
        avatar = other.avatar;
        gender = other.gender;
        genderString = other.genderString;
        extras = other.extras;
        mTime = other.mTime;
        if (withStates) {
            friend = other.friend;
            blacklist = other.blacklist;
            noDisturb = other.noDisturb;
            star = other.star;
        }
        if (clearNotes) {
            notename = "";
            noteText = "";
        } else if (withNotes) {
            notename = other.notename;
            noteText = other.noteText;
        }
    }

    /** Note name (when asked for), else the name set for display, the nickname or the username. */
    public String getDisplayName(boolean withNoteName) {
        if (withNoteName && !TextUtils.isEmpty(notename)) {
            return notename;
        }
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSignature() {
        return signature;
    }

    public String getGenderString() {
        return genderString;
    }

    public String getBirthdayString() {
        return birthday;
    }

    public String getRegion() {
        return region;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStar() {
        return star;
    }

    public String getAddress() {
        return address;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setUserID(long id) {
        userID = id;
    }

    public void setUserId(long id) {
        userID = id;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setAppKey(String key) {
        appKey = key;
    }

    public void setNickname(String name) {
        nickname = name;
    }

    public void setNotename(String name) {
        notename = name;
    }

    public void setNoteText(String text) {
        noteText = text;
    }

    public void setSignature(String text) {
        signature = text;
    }

    public void setBirthday(String date) {
        birthday = date;
    }

    public void setBirthdayString(String date) {
        birthday = date;
    }

    public void setRegion(String value) {
        region = value;
    }

    public void setAddress(String value) {
        address = value;
    }

    public void setAvatar(String mediaId) {
        avatar = mediaId;
    }

    /** The stored form of the gender: its ordinal. */
    public void setGenderString(String value) {
        genderString = value;
    }

    public void setGender(Gender value) {
        gender = value;
        genderString = value == null ? null : String.valueOf(value.ordinal());
    }

    public void setGender(int ordinal) {
        setGender(Gender.get(ordinal));
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setUniqueId(String id) {
        uniqueId = id;
    }

    public void setUserExtras(Map<String, String> map) {
        extras = map;
    }

    public void setFriend(boolean value) {
        friend = value;
    }

    public void setFlag(int value) {
        flag = value;
    }

    public void setStar(int value) {
        star = value;
    }

    public void setMark(int value) {
        mark = value;
    }

    public void setBlacklist(int value) {
        blacklist = value;
    }

    public void setNoDisturb(int value) {
        noDisturb = value;
    }

    public void setmTime(int value) {
        mTime = value;
    }
}
