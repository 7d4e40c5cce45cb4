package com.welrara.phonelive.bean;

/**
 * 背景音乐的歌词
 */
public class LiveLrcBean {
}
