/*
 * Holds the stream URL and the start and pause flags that stream-playing fragments share, and
 * declares the play, pause, resume and release calls they implement.
 */
package com.welrara.phonelive.fragment;

import android.view.View;

public abstract class PullStreamPlayer extends AbsFragment {

    protected String mStreamUrl = "";
    protected boolean mStarted;
    protected boolean mPaused;
    protected boolean mPausePlay;
    protected View mLoading;
    protected int mReLoadCount;

    public abstract void play(String streamUrl);

    public abstract void pausePlay();

    public abstract void resumePlay();

    public abstract void release();
}
