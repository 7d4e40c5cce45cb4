/*
 * Plays a live stream inside a fragment. main builds the player, binds it to the layout's video
 * view and sets its render and cache options. play then starts the given URL, choosing the
 * protocol from the URL text. The mStarted, mPaused and mPausePlay flags from the base class gate
 * every pause and resume, so the lifecycle and the caller can each pause the player once without
 * undoing the other. Player events drive the loading spinner, tell the hosting audience activity
 * the first frame is shown, and loop playback that reaches its end; after release, play, pause and
 * resume calls do nothing.
 */
package com.welrara.phonelive.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.LiveAudienceActivity;
import com.welrara.phonelive.utils.L;
import com.welrara.phonelive.utils.ToastUtil;
import com.welrara.phonelive.utils.WordUtil;

public class LivePullStreamFragment extends PullStreamPlayer implements ITXLivePlayListener {

    private TXCloudVideoView mPlayerView;
    private ProgressBar mProgressBar;
    private TXLivePlayer mPlayer;
    private TXLivePlayConfig mPlayConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_pull_stream;
    }

    @Override
    protected void main() {
        mPlayerView = (TXCloudVideoView) mRootView.findViewById(R.id.player);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.loading);
        mPlayer = new TXLivePlayer(mContext);
        mPlayer.setPlayerView(mPlayerView);
        mPlayer.setPlayListener(this);
        mPlayer.enableHardwareDecode(false);
        mPlayer.setRenderRotation(0);
        mPlayer.setRenderMode(1);
        mPlayConfig = new TXLivePlayConfig();
        mPlayConfig.setEnableNearestIP(true);
        mPlayConfig.setCacheFolderPath(null);
        mPlayConfig.setAutoAdjustCacheTime(false);
        mPlayConfig.setCacheTime(5);
        mPlayer.setConfig(mPlayConfig);
    }


    /**
     * 旋转方向
     */
    public void onRenderRotation(boolean checked) {
        // A checked switch renders the picture at 270 degrees; unchecked returns to 0, the
        // rotation main starts with.
        if (checked) {
            mPlayer.setRenderRotation(270);
        } else {
            mPlayer.setRenderRotation(0);
        }
    }

    /**
     * 画面铺满
     */
    public void onRenderMode(boolean checked) {
        // Checked selects render mode 0; unchecked returns to mode 1, the mode main starts with.
        if (checked) {
            mPlayer.setRenderMode(0);
        } else {
            mPlayer.setRenderMode(1);
        }
    }

    private boolean startPlay() {
        boolean result = false;
        // Auto-play is set before every start, so playback begins once the stream opens without a
        // separate resume.
        mPlayer.setAutoPlay(true);
        int playType = -1;
        // The checks run in order, so a URL holding both "rtmp" and ".flv" is played as FLV (type
        // 1). A URL matching none of the four patterns falls through with playType -1.
        if (mStreamUrl.contains(".flv")) {
            playType = 1;
        } else if (mStreamUrl.contains("rtmp")) {
            playType = 0;
        } else if (mStreamUrl.contains(".m3u8")) {
            playType = 3;
        } else if (mStreamUrl.contains(".mp4")) {
            playType = 4;
        }
        // An rtmp, FLV, HLS or MP4 URL reaches startPlay; an unmatched one shows the
        // unsupported-type toast and returns false.
        if (playType == -1) {
            ToastUtil.show(WordUtil.getString(R.string.video_type_error));
        } else {
            // Only a return of 0 counts as started; play stores the result in mStarted, which
            // later gates every pause and resume.
            int r = mPlayer.startPlay(mStreamUrl, playType);
            if (r == 0) {
                result = true;
            }
        }
        return result;
    }

    private void showLoading() {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // Hiding uses INVISIBLE, so the spinner keeps its place in the layout.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void play(String streamUrl) {
        // The URL is stored even after release, but then nothing plays.
        mStreamUrl = streamUrl;
        // A running stream is stopped first, so a second play call switches streams rather than
        // starting over a live one; release passes true to stopPlay instead of false.
        if (mStarted && mPlayer != null) {
            mPlayer.stopPlay(false);
        }
        if (mPlayer != null) {
            mStarted = startPlay();
        }
    }

    public void playLinkMicUrl(String streamUrl) {
        L.e("连麦播放低延时流------->" + streamUrl);
        // Starts the URL with play type 5 directly, bypassing the URL-based type choice and
        // leaving mStarted and mStreamUrl unchanged.
        mPlayer.startPlay(streamUrl, 5);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The lifecycle pause sets mPaused but pauses the player only when pausePlay hasn't
        // already done so; mPausePlay stays set, so onResume then leaves the player paused.
        if (!mPaused && mStarted && mPlayer != null) {
            mPaused = true;
            if (!mPausePlay) {
                mPlayer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPaused && mStarted && mPlayer != null) {
            mPaused = false;
            if (!mPausePlay) {
                mPlayer.resume();
            }
        }
    }

    @Override
    public void pausePlay() {
        // pausePlay and resumePlay keep their own flag, separate from the lifecycle one, so a
        // caller's pause survives the fragment going to the background and back.
        if (!mPausePlay && mStarted && mPlayer != null) {
            mPausePlay = true;
            mPlayer.pause();
        }
    }

    @Override
    public void resumePlay() {
        if (mPausePlay && mStarted && mPlayer != null) {
            mPausePlay = false;
            mPlayer.resume();
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            // The fields are nulled after stopping and destroying, so every later null check
            // treats the player as gone.
            mPlayer.stopPlay(true);
            mPlayer = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }


    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // Events not listed here are ignored.
        switch (event) {
            case -2301: {//网络断连
                onError();
                break;
            }
            // The host must be a LiveAudienceActivity; any other host makes these casts throw.
            case 2003: {//渲染首个视频数据包
                ((LiveAudienceActivity) getActivity()).videoLoadSucess();
                ((LiveAudienceActivity) getActivity()).hideBackgroundImage();
                L.e("player------>第一帧");
                break;
            }
            case 2004: {//播放开始
                L.e("player------>播放开始");
                hideLoading();
                break;
            }
            case 2006: {//视频播放结束
                // Playback that ends is sent back to position 0 and resumed, so an ended stream or
                // file loops.
                onReplay();
                break;
            }
            case 2007: {//视频播放Loading
                showLoading();
                break;
            }
            // -2303 is handled like the disconnect above: it is only logged.
            case -2303: {
                onError();
                break;
            }
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    private void onReplay() {
        if (mPlayer != null) {
            mPlayer.seek(0);
            mPlayer.resume();
        }
    }

    private void onError() {
        L.e("player------>error");
    }


}
