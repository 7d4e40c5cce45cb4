// Stands in for the streaming SDK's pusher settings: keeps what the code sets.
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Setters only store their values, with no range or combination check. The pusher in this package
 * never applies any of them; its switchCamera only flips frontCamera in place.
 */
public class TXLivePushConfig {

    boolean aec;
    boolean highResolutionCapture;
    boolean nearestIP;
    boolean pureAudio;
    boolean ans;
    int audioChannels;
    int audioSampleRate;
    boolean autoAdjustBitrate;
    boolean frontCamera = true;
    int hardwareAcceleration;
    int pauseFlag;
    int pauseImgTime;
    int pauseImgFps;
    Bitmap pauseImg;
    int rtmpChannelType;
    int videoBitrate;
    int videoEncodeGop;
    boolean videoEncoderXMirror;
    int videoFPS;
    int videoResolution;

    public void enableAEC(boolean enable) {
        aec = enable;
    }

    public void enableHighResolutionCaptureMode(boolean enable) {
        highResolutionCapture = enable;
    }

    public void enableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void enablePureAudioPush(boolean enable) {
        pureAudio = enable;
    }

    public void setANS(boolean enable) {
        ans = enable;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }

    public void setPauseImg(int time, int fps) {
        pauseImgTime = time;
        pauseImgFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public void setRtmpChannelType(int type) {
        rtmpChannelType = type;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoEncodeGop(int gop) {
        videoEncodeGop = gop;
    }

    public void setVideoEncoderXMirror(boolean mirror) {
        videoEncoderXMirror = mirror;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }
}
