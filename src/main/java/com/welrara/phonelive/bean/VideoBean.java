/*
 * Short-video record, filled from JSON through its setters and passed between activities as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: ten strings, the int isstep, distance, then a 0/1 flag, with userinfo's avatar and
 * nickname following only when the flag is 1. Android uses CREATOR to rebuild instances, including
 * whole lists passed as extras.
 */
package com.welrara.phonelive.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 短视频
 */
public class VideoBean implements Parcelable {

    private String id;
    private String uid;
    private String title;
    private String thumb;
    private String href;
    private String likes;
    private String comments;
    private String shares;
    private String islike;
    private String isattent;
    /**
     * The only int field. It is written with writeInt and read with readInt in its place between
     * isattent and distance.
     */
    private int isstep;
    private String distance;
    private UserBean userinfo;

    /**
     * No-arg constructor, so JSON parsing can create an empty instance and then call the setters.
     */
    public VideoBean() {
    }

    /**
     * Reads exactly in writeToParcel's order. A field added to only one side, or at a different
     * place, shifts every later read.
     */
    protected VideoBean(Parcel in) {
        id = in.readString();
        uid = in.readString();
        title = in.readString();
        thumb = in.readString();
        href = in.readString();
        likes = in.readString();
        comments = in.readString();
        shares = in.readString();
        islike = in.readString();
        isattent = in.readString();
        isstep = in.readInt();
        distance = in.readString();
        // A flag of 1 means two user strings follow. With 0 nothing follows and userinfo stays
        // null, which mirrors a null userinfo on the writing side.
        if (in.readInt() == 1) {
            userinfo = new UserBean();
            userinfo.setAvatar(in.readString());
            userinfo.setUser_nicename(in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeString(href);
        dest.writeString(likes);
        dest.writeString(comments);
        dest.writeString(shares);
        dest.writeString(islike);
        dest.writeString(isattent);
        dest.writeInt(isstep);
        dest.writeString(distance);
        // The presence flag comes first so the reader knows whether the two user strings follow.
        dest.writeInt(userinfo == null ? 0 : 1);
        if (userinfo != null) {
            dest.writeString(userinfo.getAvatar());
            dest.writeString(userinfo.getUser_nicename());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances, for example when
     * reading a parcelable list extra.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getShares() {
        return shares;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getIsattent() {
        return isattent;
    }

    public void setIsattent(String isattent) {
        this.isattent = isattent;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getIsstep() {
        return isstep;
    }

    public void setIsstep(int isstep) {
        this.isstep = isstep;
    }

    public UserBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserBean userinfo) {
        this.userinfo = userinfo;
    }
}
