// Part of the streaming SDK stand-in (no SDK counterpart): a started player reports its begin
// events (2004 play begin, 2003 first frame) to its listener on the main thread, as a device would.
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

class PlayEvents {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    interface Source {
        ITXLivePlayListener listenerIfPlaying();
    }

    static int start(String url, final Source source) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        for (final int event : new int[]{2004, 2003}) {
            sHandler.post(() -> {
                ITXLivePlayListener listener = source.listenerIfPlaying();
                if (listener != null) {
                    listener.onPlayEvent(event, new Bundle());
                }
            });
        }
        return 0;
    }
}
