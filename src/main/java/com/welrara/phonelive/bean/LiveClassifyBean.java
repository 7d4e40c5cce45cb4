/*
 * One category record: MainActivity builds it from the getLivecate response and from the hot
 * response's "slide" array. A parentid of "0" marks a top-level category, and MainActivity turns
 * those names into pager titles.
 */
package com.welrara.phonelive.bean;

/**
 * 直播分类, listorder 为 "999" 的是全部直播
 */
public class LiveClassifyBean {

    private String id;
    private String name;
    /**
     * Compared as text with "0", so a null or any other value counts as not top-level.
     */
    private String parentid;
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

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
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
