/*
 * Holds one link-mic participant: user id, play and push stream URLs, display name, and the View
 * and LinkMicView bound to that participant. Every accessor is a plain getter or setter with no
 * checks. Any field may stay null until set, and the no-arg constructor leaves all of them null.
 */
package com.welrara.phonelive.bean;

import android.view.View;

import com.welrara.phonelive.custom.LinkMicView;

public class LinkMicBean {
    private String userid;
    private String playurl;
    private String pushurl;
    private String uname;

    /**
     * View references kept alongside the data; this bean neither creates nor releases them.
     */
    private View mView;
    private LinkMicView mLinkMicView;

    public LinkMicBean() {

    }

    public LinkMicBean(String userid, String playurl, String pushurl) {
        this.userid = userid;
        this.playurl = playurl;
        this.pushurl = pushurl;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    public LinkMicView getLinkMicView() {
        return mLinkMicView;
    }

    public void setLinkMicView(LinkMicView linkMicView) {
        mLinkMicView = linkMicView;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getPushurl() {
        return pushurl;
    }

    public void setPushurl(String pushurl) {
        this.pushurl = pushurl;
    }
}
