package com.welrara.phonelive.bean;

/**
 * 直播分类菜单
 */
public class LiveMenuBean {

    /**
     * 一个分类, parentid 为 "0" 的是一级分类
     */
    public static class KindsMenuEntity {

        private String id;
        private String name;
        private String parentid;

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
    }
}
