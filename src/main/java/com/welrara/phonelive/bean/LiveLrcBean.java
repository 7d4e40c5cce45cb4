package com.welrara.phonelive.bean;

/**
 * 背景音乐的歌词, lrc 格式: 每行 [分:秒.百分秒]歌词
 */
public class LiveLrcBean {

    /**
     * The whole lyric text is one string and is not split here.
     */
    private String lrc;

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }
}
