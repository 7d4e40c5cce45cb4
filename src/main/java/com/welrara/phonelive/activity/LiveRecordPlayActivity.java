/*
 * Plays one on-demand video with TXVodPlayer, taking the address and title from the intent extras
 * "url" and "title". initView must run first, because initData uses the player and title view it
 * creates. Player events arrive in onPlayEvent and drive the loading spinner, the seek bar and
 * time labels (refreshed at most every 500 ms), restarting from the start, and resetting after an
 * error. mVideoPlay and mVideoPause record whether playback started and whether onPause paused it,
 * so onResume resumes only in that case. mStartSeek and mTrackingTouchTS keep user dragging and
 * progress updates from fighting over the seek bar.
 */
package com.welrara.phonelive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.welrara.phonelive.R;
import com.welrara.phonelive.utils.L;

/**
 * 腾讯点播播放界面
 */

public class LiveRecordPlayActivity extends AbsActivity implements ITXLivePlayListener{

    private String mUrl;    //视频地址
    private TXVodPlayer mPlayer;
    private TXVodPlayConfig mPlayConfig;
    private TXCloudVideoView mPlayerView;
    private SeekBar mSeekBar;
    private TextView mTitle;
    private ProgressBar mProgressBar;
    private TextView mDuration;
    private TextView mCurPosition;
    /**
     * Time in ms of the last progress refresh or the last seek release, used for the 500 ms
     * throttle in onProgress.
     */
    private long mTrackingTouchTS;
    /**
     * True while the finger is on the seek bar, so progress events do not move the thumb under it.
     */
    private boolean mStartSeek;

    /**
     * Set only when startPlay succeeds, and cleared by onError and stopPlay; the lifecycle pause
     * and resume act only while it is true.
     */
    private boolean mVideoPlay;
    private boolean mVideoPause;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_record;
    }

    @Override
    protected void main() {
        initView();
        initData();
    }

    private void initView() {
        //定义一个视频播放的view
        mPlayerView = (TXCloudVideoView) this.findViewById(R.id.player);
        // 进度条和播放时间
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mDuration = (TextView) findViewById(R.id.duration);
        mCurPosition = (TextView) findViewById(R.id.curPosition);

        mPlayer = new TXVodPlayer(this);
        mPlayConfig = new TXVodPlayConfig();

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
                // Treats progress as seconds and shows minutes:seconds, e.g. 125 becomes "02:05".
                mCurPosition.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.seek(seekBar.getProgress());
                }
                // Stamping the release time makes onProgress skip events for at least 500 ms, so a
                // progress value from before the seek does not pull the thumb back.
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });

        mTitle = (TextView) findViewById(R.id.title);
    }

    private void initData(){
        Intent intent = getIntent();
        String title=intent.getStringExtra("title");
        mUrl=intent.getStringExtra("url");
        mTitle.setText(title);

        //首先设置播放view
        mPlayer.setPlayerView(mPlayerView);
        //设置监听
        mPlayer.setPlayListener(this);
        //关闭硬件解码
        mPlayer.enableHardwareDecode(false);
        //设置视频画面的旋转，上，下等
        mPlayer.setRenderRotation(0);

        mPlayer.setRenderMode(0);
        mPlayConfig.setCacheFolderPath(null);

        // 设置播放器类型
        mPlayConfig.setPlayerType(0);

        mPlayer.setConfig(mPlayConfig);
        mPlayer.setAutoPlay(true);
        // 开始调用播放的接口
        //这里注意，如果 startPlay() 接口返回的不是 0，说明播放串不正确或者播放器异常
        if (startPlay() == false) {
            // On failure mVideoPlay stays false, so onPause and onResume leave the player alone.
            return;
        }
        mVideoPlay = true;

    }

    private void showLoading() {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the spinner's space in the layout.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoPlay && mPlayer != null) {
            // Marks that this pause came from the lifecycle, which is the only case onResume
            // resumes.
            mVideoPause = true;
            mPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoPlay && mVideoPause && mPlayer != null) {
            mPlayer.resume();
        }
    }

    private boolean startPlay() {
        int result = mPlayer.startPlay(mUrl);
        // Any nonzero return from the player counts as failure.
        return result ==0 ;
    }


    @Override
    public void onPlayEvent(int e, Bundle bundle) {
        switch (e) {
            case 2003: //网络接收到首个视频数据包(IDR)
                hideLoading();
                break;
            case 2004:
                hideLoading();
                L.e("player------>播放开始");
                break;
            case 2005:
                // Passes the three integers read from the event bundle on to onProgress: position,
                // total duration and playable duration.
                onProgress(bundle.getInt("EVT_PLAY_PROGRESS") ,bundle.getInt("EVT_PLAY_DURATION"),bundle.getInt("EVT_PLAYABLE_DURATION"));
                break;
            case 2006:
                onReplay();
                break;
            case -2303:
            case -2301:
                onError();
                break;
            case 2007:
                showLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    /**
     * The bar and labels update only when not dragging and when at least 500 ms have passed since
     * the last stamp. For example, events at 1000, 1300 and 1500 ms update at 1000 and 1500 only.
     * Math.abs also lets an update through if the clock moved backwards.
     */
    private void onProgress(int progress, int duration,int playable) {
        if (!mStartSeek) {
            long curTS = System.currentTimeMillis();
            //每隔500ms刷新一次界面
            if (Math.abs(curTS - mTrackingTouchTS) >= 500) {
                mTrackingTouchTS = curTS;
                if (mSeekBar != null) {
                    // The max is set first, on every update, because the duration is only known
                    // from progress events and a smaller max would clamp the progress.
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(progress);
                    mSeekBar.setSecondaryProgress(playable);
                    L.e("player----progress--->"+progress+"secondary progress "+playable);
                }
                mCurPosition.setText(String.format("%02d:%02d", progress / 60,progress % 60));
                // Minutes are not folded into hours, so 3725 seconds shows as "62:05".
                mDuration.setText(String.format("%02d:%02d", duration / 60,duration % 60));
            }
        }
    }

    /**
     * Resets the bar and label, then seeks to 0 and resumes, so the video loops instead of
     * stopping.
     */
    private void onReplay() {
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        if (mCurPosition != null) {
            mCurPosition.setText("00:00");
        }
        if (mPlayer != null) {
            mPlayer.seek(0);
            mPlayer.resume();
        }
    }

    private void onError() {
        L.e("player------>error");
        // Clearing both flags keeps onPause and onResume from touching a player that failed.
        mVideoPlay = false;
        mVideoPause = false;
        mCurPosition.setText("00:00");
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    private void stopPlay() {
        if (mPlayer != null) {
            // The listener is detached before stopping, so no further events reach this activity's
            // handlers during the stop.
            mPlayer.setPlayListener(null);
            mPlayer.stopPlay(true);
        }
        mVideoPause = false;
        mVideoPlay = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.stopPlay(true);
            // Nulling the player makes the null checks in the seek, replay, pause and resume paths
            // skip it after destruction.
            mPlayer = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopPlay();
        finish();
    }
}
