/*
 * Extends SwipeRefreshLayout so that one listener receives both pull-to-refresh and load-more.
 * Pull-down refresh comes through the parent's own listener, which forwards to mListener.
 * Load-more fires from the attached RecyclerView's scroll callback when a downward scroll reaches
 * the end. It also fires from dispatchTouchEvent when a finger lifts after an upward drag longer
 * than the touch slop, with no scrolling, on a list that cannot scroll further down. mLoadingMore
 * blocks repeat loads until completeLoadMore is called.
 */
package com.welrara.phonelive.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新, 列表滑到底部时加载更多; 列表已在底部 (或短得滚不动) 时向上拖也加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * The app's listener. It is separate from the superclass listener that the constructor
     * installs once.
     */
    private OnRefreshListener mListener;
    private boolean mLoadingMore;
    /**
     * Set by setScorllView. While it is null, the touch-up check in dispatchTouchEvent never
     * fires.
     */
    private RecyclerView mScrollView;
    private float mDownY;
    /**
     * Becomes true once the list moves during the current gesture and is reset on each
     * ACTION_DOWN, so a drag that really scrolled does not also trigger the touch-up load.
     */
    private boolean mScrolled;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    /**
     * Takes this class's own OnRefreshListener type, so it overloads the superclass setter and
     * leaves the forwarding listener in place.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setScorllView(RecyclerView recyclerView) {
        mScrollView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                mScrolled = mScrolled || dy != 0;
                // dy > 0 means the content moved toward its end, and canScrollVertically(1) being
                // false means the end has been reached.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For example, with a touch slop of 8 px, pressing at y=500 and lifting at y=480 is a 20
        // px upward drag. If the list did not scroll and cannot scroll down, more is loaded. This
        // covers lists too short to scroll at all.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mScrolled = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mScrollView != null && !mScrolled
                && mDownY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !mScrollView.canScrollVertically(1)) {
            loadMore();
        }
        // The event is always passed on, so the normal swipe-refresh gesture and child touches
        // keep working.
        return super.dispatchTouchEvent(ev);
    }

    private void loadMore() {
        // Skipped while a load-more or a refresh is in progress, or when no listener is set.
        if (!mLoadingMore && !isRefreshing() && mListener != null) {
            mLoadingMore = true;
            mListener.onLoadMore();
        }
    }

    public void completeRefresh() {
        // Only stops the spinner and leaves mLoadingMore as it is.
        setRefreshing(false);
    }

    public void completeLoadMore() {
        // Must be called after every load, whether it worked or failed, or no further load-more
        // will fire.
        mLoadingMore = false;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
