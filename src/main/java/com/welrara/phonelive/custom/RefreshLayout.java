package com.welrara.phonelive.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新, 列表滑到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener mListener;
    private boolean mLoadingMore;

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

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setScorllView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1) && !mLoadingMore && !isRefreshing() && mListener != null) {
                    mLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void completeRefresh() {
        setRefreshing(false);
    }

    public void completeLoadMore() {
        mLoadingMore = false;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
