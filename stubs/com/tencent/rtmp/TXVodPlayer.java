// Stands in for the streaming SDK's VOD player (a decoder and renderer, not rebuilt): keeps the
// state the code sets; startPlay answers 0 for a URL (then reports 2004/2003) and -1 without one.
package com.tencent.rtmp;

import android.content.Context;

public class TXVodPlayer extends BasePlayer {

    TXVodPlayConfig config;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public int startPlay(String url) {
        int result = start(url);
        if (result == 0) {
            position = 0;
        }
        return result;
    }
}
