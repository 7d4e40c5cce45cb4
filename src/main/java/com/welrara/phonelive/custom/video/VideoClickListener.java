/*
 * Callbacks a video view fires when its controls are tapped; every method except onBackClick
 * receives the VideoBean being shown, and VideoInnerView calls them only after a listener is set.
 */
package com.welrara.phonelive.custom.video;

import com.welrara.phonelive.bean.VideoBean;

public interface VideoClickListener {

    void onBackClick();

    void onShareClick(VideoBean videoBean);

    void onAttentionClick(VideoBean videoBean);

    void onHeadImgClick(VideoBean videoBean);

    void onZanClick(VideoBean videoBean);

    void onCaiClick(VideoBean videoBean);

    void onCommentClick(VideoBean videoBean);

    void onInputClick(VideoBean videoBean);

    void onRootClick(VideoBean videoBean);

    void onMoreClick(VideoBean videoBean);
}
