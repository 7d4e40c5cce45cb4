// Stands in for the streaming SDK's camera pusher (camera, encoder and uplink, not rebuilt): keeps
// the state the code sets; startPusher answers 0 for a URL (then reports 1007 push begun on the
// main thread) and -1 without one; playBGM takes a background-music file that exists.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXLivePusher {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    ITXLivePushListener listener;
    VideoCustomProcessListener processListener;
    TXLivePushConfig config;
    TXCloudVideoView preview;
    int[] beautyFilter;
    boolean mirror;
    int videoQuality;
    boolean adjustBitrate;
    boolean adjustResolution;
    String url;
    boolean pushing;
    boolean paused;
    boolean screenCapture;
    boolean flashLight;
    String bgm;
    boolean bgmPaused;

    /**
     * The context is ignored; nothing here opens a camera, an encoder or a connection.
     */
    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        processListener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setBeautyFilter(int style, int beauty, int whitening, int ruddiness) {
        beautyFilter = new int[]{style, beauty, whitening, ruddiness};
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        videoQuality = quality;
        this.adjustBitrate = adjustBitrate;
        this.adjustResolution = adjustResolution;
    }

    /**
     * Only keeps the view; no camera frames are drawn, unlike the SDK's preview.
     */
    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    public int startPusher(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        pushing = true;
        // Reports 1007 once per start and never onNetStatus or errors; a stopPusher that runs
        // before the posted task drops the event.
        mHandler.post(() -> {
            if (pushing && listener != null) {
                listener.onPushEvent(1007, new Bundle());
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void startScreenCapture() {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    /**
     * Only checks that the file exists; nothing is played or mixed.
     */
    public boolean playBGM(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        bgm = path;
        bgmPaused = false;
        return true;
    }

    public void pauseBGM() {
        bgmPaused = true;
    }

    public void resumeBGM() {
        bgmPaused = false;
    }

    public void stopBGM() {
        bgm = null;
        bgmPaused = false;
    }

    public void switchCamera() {
        if (config != null) {
            config.frontCamera = !config.frontCamera;
        }
    }

    public void turnOnFlashLight(boolean enable) {
        flashLight = enable;
    }

    public interface VideoCustomProcessListener {

        int onTextureCustomProcess(int textureId, int width, int height);

        void onDetectFacePoints(float[] points);

        void onTextureDestoryed();
    }
}
