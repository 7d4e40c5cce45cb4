/*
 * Plays the video at the URL passed in the fragment arguments in a looping gesture player, showing
 * a loading view while it buffers. main() builds the player, wires its info callbacks to the
 * loading view and to an optional OnPlayListener, then sets the URI. The lifecycle overrides
 * forward pause, resume and destroy to the player, with a null check in case main() has not yet
 * built it.
 */
package com.welrara.phonelive.fragment;

import android.view.View;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.GestureVideoPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.welrara.phonelive.R;

public class VideoPlayerFragment extends AbsFragment {

    /**
     * Argument key read in main(); getArguments() must be non-null by then, or main() throws.
     */
    public static final String URL = "url";

    private VideoPlayerView mVideoView;
    private GestureVideoPlayer mExoPlayerManager;
    /**
     * Stays true until the first onPlayStart, so onFirstFrame is reported once per fragment
     * instance.
     */
    private boolean mFirst = true;
    /**
     * Set by onPause and cleared by onResume, so the first onResume after creation makes no player
     * call.
     */
    private boolean mPaused;
    private OnPlayListener mPlayListener;
    private View mLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_player;
    }

    @Override
    protected void main() {
        mVideoView = (VideoPlayerView) mRootView.findViewById(R.id.video_view);
        mLoading=mRootView.findViewById(R.id.loading);
        mExoPlayerManager = new GestureVideoPlayer(getActivity(), mVideoView);
        mExoPlayerManager.setVideoInfoListener(new VideoInfoListener() {
            @Override
            public void onPlayStart() {
                // onPlayStart can fire again after later loading, so only the first call reports a
                // first frame.
                if (mFirst) {
                    mFirst = false;
                    if (mPlayListener != null) {
                        mPlayListener.onFirstFrame();
                    }
                }
                // Every play start ends a loading phase, so the view is hidden and loading end is
                // reported each time.
                hideLoading();
                if (mPlayListener != null) {
                    mPlayListener.onLoadingEnd();
                }
            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onLoadingChanged() {
                // Each loading change is treated as the start of buffering.
                showLoading();
                if (mPlayListener != null) {
                    mPlayListener.onLoadingStart();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void isPlaying(boolean playWhenReady) {

            }
        });

        mExoPlayerManager.setLooping(Integer.MAX_VALUE);
        mExoPlayerManager.setPlayUri(getArguments().getString(URL));
    }

    public void setPlayListener(OnPlayListener playListener) {
        mPlayListener = playListener;
    }

    private void showLoading(){
        if(mLoading.getVisibility()!=View.VISIBLE){
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(mLoading.getVisibility()==View.VISIBLE){
            // INVISIBLE, not GONE, keeps the view's layout space.
            mLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        if (mExoPlayerManager != null) {
            mExoPlayerManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
            if (mExoPlayerManager != null) {
                mExoPlayerManager.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExoPlayerManager != null) {
            mExoPlayerManager.onBackPressed();
            mExoPlayerManager.onDestroy();
        }
    }

    /**
     * Optional; set it before playback starts, or the early events are missed.
     */
    public interface OnPlayListener {
        void onLoadingStart();

        void onLoadingEnd();

        void onFirstFrame();
    }
}
