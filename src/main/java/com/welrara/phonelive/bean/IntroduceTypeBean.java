/*
 * Holds one home-page kind entry from the hot response's "kinds" array. The setter names match the
 * JSON keys (id, name, app_pic, listorder), which lets JSON.parseArray fill the fields, and every
 * field, listorder included, is a String.
 */
package com.welrara.phonelive.bean;

/**
 * 首页种类入口, listorder 为 "999" 的是全部直播
 */
public class IntroduceTypeBean {

    private String id;
    private String name;
    private String app_pic;
    private String listorder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_pic() {
        return app_pic;
    }

    public void setApp_pic(String app_pic) {
        this.app_pic = app_pic;
    }

    public String getListorder() {
        return listorder;
    }

    public void setListorder(String listorder) {
        this.listorder = listorder;
    }
}
