/*
 * Pages through VideoBean entries with pooled VideoWrap pages, but shares a single VideoInnerView
 * among all of them. The inner view is moved into whichever wrap becomes primary and restarted
 * there. Playback, the action listener, pause and resume therefore all act on that one inner view,
 * which getCurVideoLayout returns.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.custom.video.IVideoAction;
import com.welrara.phonelive.custom.video.VideoClickListener;
import com.welrara.phonelive.custom.video.VideoInnerView;
import com.welrara.phonelive.custom.video.VideoWrap;

import java.util.LinkedList;
import java.util.List;

public class VideoPagerAdapterEx extends PagerAdapter {

    private List<VideoBean> mVideoList;
    private LinkedList<VideoWrap> mViewList;
    private VideoWrap mCurVideoWrap;
    private LayoutInflater mInflater;
    private VideoInnerView mInnerView;

    public VideoPagerAdapterEx(Context context, List<VideoBean> videoList) {
        mVideoList = videoList;
        mViewList = new LinkedList<>();
        mInflater = LayoutInflater.from(context);
        // Inflated once with no parent, so addInnerView can attach it to whichever wrap is
        // current.
        mInnerView = (VideoInnerView) mInflater.inflate(R.layout.view_video_layout_inner, null, false);
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VideoWrap videoWrap;
        // Reuses a wrap released by destroyItem when one is pooled; otherwise inflates a new one.
        if (mViewList.size() > 0) {
            videoWrap = mViewList.getFirst();
            mViewList.removeFirst();
        } else {
            videoWrap = (VideoWrap) mInflater.inflate(R.layout.view_video_layout_wrap_2, container, false);
        }
        videoWrap.loadData(mVideoList.get(position));
        container.addView(videoWrap);
        return videoWrap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            VideoWrap videoWrap = (VideoWrap) object;
            container.removeView(videoWrap);
            mViewList.addLast(videoWrap);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs only when the primary page changes. The old wrap is scrolled out first, then the
        // shared inner view is attached to the new wrap and played.
        if (mCurVideoWrap != object) {
            if (mCurVideoWrap != null) {
                mCurVideoWrap.onScrollOut();
            }
            mCurVideoWrap = (VideoWrap) object;
            mCurVideoWrap.addInnerView(mInnerView);
            mInnerView.play();
        }
    }

    public IVideoAction getCurVideoLayout() {
        return mInnerView;
    }

    public void onDestroy() {
        mInnerView.setActionListener(null);
        // Only wraps in the pool are destroyed here.
        for (VideoWrap videoWrap : mViewList) {
            videoWrap.onDestroy();
        }
    }

    public void onPause() {
        if (mInnerView != null) {
            mInnerView.onPause();
        }
    }

    public void onResume() {
        if (mInnerView != null) {
            mInnerView.onResume();
        }
    }

    /**
     * Goes straight to the shared inner view, so it covers every page whenever it is called.
     */
    public void setActionListener(VideoClickListener actionListener) {
        if (mInnerView != null) {
            mInnerView.setActionListener(actionListener);
        }
    }

}
