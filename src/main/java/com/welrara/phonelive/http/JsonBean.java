/*
 * Plain holder that fastjson fills through the setters from each reply; info stays null when the
 * reply has none, which HttpCallback.onResult replaces with an empty array.
 */
package com.welrara.phonelive.http;

/**
 * 服务器返回的数据 {code, msg, info:[...]}, info 的每一项是一个 json 串
 */
public class JsonBean {

    private int code;
    private String msg;
    private String[] info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String[] getInfo() {
        return info;
    }

    public void setInfo(String[] info) {
        this.info = info;
    }
}
