/*
 * Carries the id of a removed video, fixed at construction and read back through getVideoId.
 */
package com.welrara.phonelive.event;

/**
 * 视频被删除
 */
public class VideoRemoveEvent {

    private String mVideoId;

    public VideoRemoveEvent(String videoId) {
        mVideoId = videoId;
    }

    public String getVideoId() {
        return mVideoId;
    }
}
