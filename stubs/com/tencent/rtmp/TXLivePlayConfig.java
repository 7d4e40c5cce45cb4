// Stands in for the streaming SDK's live-player settings: keeps what the code sets.
package com.tencent.rtmp;

public class TXLivePlayConfig {

    boolean aec;
    boolean autoAdjustCacheTime;
    String cacheFolderPath;
    float cacheTime;
    boolean enableNearestIP;

    public void enableAEC(boolean enable) {
        aec = enable;
    }

    public void setAutoAdjustCacheTime(boolean auto) {
        autoAdjustCacheTime = auto;
    }

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setCacheTime(float time) {
        cacheTime = time;
    }

    public void setEnableNearestIP(boolean enable) {
        enableNearestIP = enable;
    }
}
