// Stands in for the streaming SDK's VOD player (a decoder and renderer, not rebuilt): keeps the
// state the code sets; startPlay answers 0 for a URL (then reports 2004/2003) and -1 without one.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {

    TXCloudVideoView playerView;
    ITXLivePlayListener listener;
    TXVodPlayConfig config;
    boolean hardwareDecode;
    boolean autoPlay = true;
    int renderMode;
    int renderRotation;
    String url;
    boolean playing;
    boolean paused;
    int position;

    public TXVodPlayer(Context context) {
    }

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

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int startPlay(String url) {
        int result = PlayEvents.start(url, () -> playing ? listener : null);
        if (result == 0) {
            this.url = url;
            playing = true;
            paused = !autoPlay;
            position = 0;
        }
        return result;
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

    public void stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
    }
}
