/*
 * Plain record for one live room, with a getter and setter per field so JSON parsing can fill it
 * by key. It implements Serializable, so it can be put into an Intent or Bundle as a Serializable
 * extra.
 */
package com.welrara.phonelive.bean;

import java.io.Serializable;

/**
 * 直播间: uid 是主播, stream 是流名, pull 是播放地址
 */
public class LiveBean implements Serializable {

    /**
     * Field and setter names match the JSON keys, so renaming one stops that key from being
     * filled.
     */
    private String uid;
    private String stream;
    private String pull;
    private String thumb;
    private String avatar;
    private String avatar_thumb;
    private String user_nicename;
    private String title;
    private String cname;
    /**
     * Kept as the raw String from the JSON, not converted to a boolean.
     */
    private String islive;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_thumb() {
        return avatar_thumb;
    }

    public void setAvatar_thumb(String avatar_thumb) {
        this.avatar_thumb = avatar_thumb;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getIslive() {
        return islive;
    }

    public void setIslive(String islive) {
        this.islive = islive;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getPull() {
        return pull;
    }

    public void setPull(String pull) {
        this.pull = pull;
    }
}
