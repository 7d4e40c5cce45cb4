/*
 * Pages through a list of VideoBean entries with one VideoLayout per page, keeping detached
 * layouts in a pool instead of inflating new ones. destroyItem returns a page to the pool, and
 * instantiateItem takes from the pool first. setPrimaryItem stops the outgoing page and plays the
 * incoming one, remembering it for getCurVideoLayout, onPause and onResume.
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
import com.welrara.phonelive.custom.video.VideoLayout;

import java.util.LinkedList;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {

    private List<VideoBean> mVideoList;
    /**
     * Pool of detached layouts; layouts are taken from the front and returned to the back.
     */
    private LinkedList<VideoLayout> mViewList;
    private VideoLayout mCurVideoLayout;
    private LayoutInflater mInflater;
    private VideoClickListener mActionListener;

    public VideoPagerAdapter(Context context, List<VideoBean> videoList) {
        mVideoList = videoList;
        mViewList = new LinkedList<>();
        mInflater = LayoutInflater.from(context);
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
        VideoLayout videoLayout;
        if (mViewList.size() > 0) {
            videoLayout = mViewList.getFirst();
            mViewList.removeFirst();
        } else {
            videoLayout = (VideoLayout) mInflater.inflate(R.layout.view_video_layout_wrap, container, false);
        }
        container.addView(videoLayout);
        // The listener is applied only here, when a page is created. setActionListener must
        // therefore be called before pages are built; later calls do not reach pages already
        // created.
        videoLayout.setActionListener(mActionListener);
        videoLayout.loadData(mVideoList.get(position));
        return videoLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            VideoLayout videoLayout = (VideoLayout) object;
            container.removeView(videoLayout);
            mViewList.addLast(videoLayout);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this repeatedly for the same page, so this check keeps playback from
        // restarting. Only a real page change triggers onScrollOut and play.
        if (mCurVideoLayout != object) {
            if (mCurVideoLayout != null) {
                mCurVideoLayout.onScrollOut();
            }
            mCurVideoLayout = (VideoLayout) object;
            mCurVideoLayout.play();
        }
    }

    public IVideoAction getCurVideoLayout() {
        return mCurVideoLayout;
    }

    public void onDestroy() {
        this.mActionListener = null;
        // Only layouts sitting in the pool are walked here; each is released and unhooked from the
        // listener.
        for (VideoLayout videoLayout : mViewList) {
            videoLayout.onDestroy();
            videoLayout.setActionListener(null);
        }
    }

    public void onPause() {
        if (mCurVideoLayout != null) {
            mCurVideoLayout.onPause();
        }
    }

    public void onResume() {
        if (mCurVideoLayout != null) {
            mCurVideoLayout.onResume();
        }
    }

    public void setActionListener(VideoClickListener actionListener) {
        mActionListener = actionListener;
    }

}
