// Stands in for the streaming SDK's live player (a decoder and renderer, not rebuilt): keeps the
// state the code sets; startPlay answers 0 for a URL (then reports 2004/2003) and -1 without one.
package com.tencent.rtmp;

import android.content.Context;

public class TXLivePlayer extends BasePlayer {

    TXLivePlayConfig config;
    int playType;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public int startPlay(String url, int type) {
        int result = start(url);
        if (result == 0) {
            playType = type;
        }
        return result;
    }
}
