/*
 * Plays background music through the live pusher and shows a lyrics panel inflated into the given
 * root. play stops any current track and starts the new file, and only if that start succeeds does
 * it fill the panel with the lyrics, time tags removed, and attach it. close stops the track and
 * detaches the panel. The panel's close button does the same and then runs onClose. pause and
 * resume go straight to the pusher.
 */
package com.welrara.phonelive.custom.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.rtmp.TXLivePusher;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveLrcBean;
import com.welrara.phonelive.utils.L;

/**
 * 主播的背景音乐: 把 mp3 混进推流, 在 vDialogRoot 里显示歌词; 点关闭时关掉自己并执行 onClose
 */
public class MusicPlayer {

    private ViewGroup mDialogRoot;
    private TXLivePusher mPusher;
    private View mView;
    private TextView mLrc;

    public MusicPlayer(ViewGroup vDialogRoot, TXLivePusher pusher, final Runnable onClose) {
        mDialogRoot = vDialogRoot;
        mPusher = pusher;
        // Inflated with attachToRoot false, so the panel joins the root only once a track has
        // actually started.
        mView = LayoutInflater.from(vDialogRoot.getContext()).inflate(R.layout.view_live_music, vDialogRoot, false);
        mLrc = (TextView) mView.findViewById(R.id.lrc);
        mView.findViewById(R.id.btn_music_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close runs first and then the callback. onClose must be non-null, or the tap
                // throws after the music has stopped.
                close();
                onClose.run();
            }
        });
    }

    public void play(String path, LiveLrcBean lrcBean) {
        mPusher.stopBGM();
        // If the start fails, the previous track stays stopped and the panel and its text are left
        // as they were.
        if (!mPusher.playBGM(path)) {
            L.e("背景音乐播放失败------->" + path);
            return;
        }
        //去掉每行的时间标签 [mm:ss.xx]
        String lrc = lrcBean != null && lrcBean.getLrc() != null ? lrcBean.getLrc() : "";
        // For example, "[00:12.34]Hello\n[00:15.00]World" becomes "Hello\nWorld". A null bean or a
        // null lyric gives empty text.
        mLrc.setText(lrc.replaceAll("\\[[^\\]]*\\]", "").trim());
        // Adding only while the panel is detached lets play run again for a new song without
        // adding the same view twice, which ViewGroup would reject.
        if (mView.getParent() == null) {
            mDialogRoot.addView(mView);
        }
    }

    public void pause() {
        mPusher.pauseBGM();
    }

    public void resume() {
        mPusher.resumeBGM();
    }

    public void close() {
        mPusher.stopBGM();
        // Detaches the panel, and the next successful play attaches it again.
        mDialogRoot.removeView(mView);
    }
}
