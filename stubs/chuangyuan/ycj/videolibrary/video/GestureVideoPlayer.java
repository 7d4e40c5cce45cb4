// Stands in for the video-player library's player (a decoder and renderer, not rebuilt): keeps the
// state the code sets (uri, looping, playing or paused, position); starting with a uri reports
// loading and then the play start to the VideoInfoListener on the main thread, as a device would,
// and starting without one reports a player error.
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;

public class GestureVideoPlayer {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    VideoPlayerView playerView;
    VideoInfoListener listener;
    String uri;
    int looping;
    boolean playing;
    long position;
    boolean released;

    public GestureVideoPlayer(Activity activity, VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        this.listener = listener;
    }

    public void setLooping(int looping) {
        this.looping = looping;
    }

    public void setPlayUri(String uri) {
        this.uri = uri;
        position = 0;
        start();
    }

    public void setStartOrPause(boolean start) {
        if (start) {
            start();
        } else {
            playing = false;
        }
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void onPause() {
        playing = false;
    }

    public void onResume() {
        start();
    }

    public void onBackPressed() {
        // leaves full screen; this stand-in has none
    }

    public void onDestroy() {
        playing = false;
        released = true;
        listener = null;
    }

    private void start() {
        if (released) {
            return;
        }
        if (uri == null || uri.isEmpty()) {
            playing = false;
            sHandler.post(() -> {
                if (listener != null) {
                    listener.onPlayerError(new ExoPlaybackException("no uri"));
                }
            });
            return;
        }
        playing = true;
        sHandler.post(() -> {
            if (listener != null && playing) {
                listener.onLoadingChanged();
                listener.onPlayStart();
            }
        });
    }
}
