/*
 * Author info nested inside a VideoBean, holding only an avatar and a nickname. VideoBean writes
 * and reads these two fields itself when it goes through a Parcel.
 */
package com.welrara.phonelive.bean;

/**
 * 用户信息
 */
public class UserBean {

    private String avatar;
    private String user_nicename;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }
}
