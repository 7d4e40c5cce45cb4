/*
 * Holds one sent private message's content, send time, recipient uid and int type, each set once
 * by the constructor.
 */
package com.welrara.phonelive.event;

/**
 * 发出一条私信后更新会话列表: 内容, 发送时间, 对方 uid
 */
public class EMChatExitEvent {

    private String mContent;
    private String mTime;
    private String mTouid;
    private int mType;

    public EMChatExitEvent(String content, String time, String touid, int type) {
        mContent = content;
        mTime = time;
        mTouid = touid;
        mType = type;
    }
}
