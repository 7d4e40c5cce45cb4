/*
 * Commands a host sends to a video view: show like, dislike, follow and count results, show the
 * heart, and pause, resume or release playback.
 */
package com.welrara.phonelive.custom.video;

public interface IVideoAction {

    void setActionListener(VideoClickListener actionListener);

    void setCai();

    void setZan(String zan);

    void setAttention();

    void setShareNum(String num);

    void setZanNum(String num);

    void setCommentNum(String num);

    void onPause();

    void onResume();

    void showHeart();

    void onDestroy();

}
