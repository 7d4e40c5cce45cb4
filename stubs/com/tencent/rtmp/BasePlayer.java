// Part of the streaming SDK stand-in (no SDK counterpart): what the live and VOD players share.
// It keeps the state the code sets; a started player reports its begin events (2004 play begin,
// 2003 first frame) to its listener on the main thread, as a device would.
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

abstract class BasePlayer {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    TXCloudVideoView playerView;
    ITXLivePlayListener listener;
    boolean hardwareDecode;
    boolean autoPlay = true;
    int renderMode;
    int renderRotation;
    String url;
    boolean playing;
    boolean paused;
    int position;

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Answers 0 for a URL (then reports the begin events) and -1 without one. */
    int start(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        playing = true;
        paused = !autoPlay;
        for (final int event : new int[]{2004, 2003}) {
            sHandler.post(() -> {
                if (playing && listener != null) {
                    listener.onPlayEvent(event, new Bundle());
                }
            });
        }
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void seek(int seconds) {
        position = seconds;
    }

    /**
     * clearLastFrame is ignored here; the SDK player clears the last shown frame when it is true.
     */
    public void stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
    }
}
