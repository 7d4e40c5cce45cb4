package cn.jpush.im.android.api.model;

import cn.jpush.im.android.e.AvatarUtils;

import java.io.File;

public abstract class UserInfo {
    protected long userID;
    protected String nickname;
    protected String notename;
    protected String avatar;
    protected int noDisturb;
    protected int mTime;

    public enum Field {
        nickname, birthday, signature, gender, region, address, extras
    }

    public enum Gender {
        unknown, male, female;

        public static Gender get(int ordinal) {
            return ordinal > 0 && ordinal < values().length ? values()[ordinal] : unknown;
        }
    }

    public long getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return notename;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public int getmTime() {
        return mTime;
    }

    public File getAvatarFile() {
        String path = AvatarUtils.getAvatarPath(avatar);
        return path == null ? null : new File(path);
    }
}
