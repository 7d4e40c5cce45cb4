package com.welrara.phonelive.bean;

/**
 * 直播分类菜单
 */
public class LiveMenuBean {

    /**
     * 一个分类 (同 LiveClassifyBean, 都来自 getLivecate), parentid 为 "0" 的是一级分类
     */
    public static class KindsMenuEntity extends LiveClassifyBean {
    }
}
