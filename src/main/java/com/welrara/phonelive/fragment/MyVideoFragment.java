/*
 * Shows a user's videos in a two-column grid with pull-to-refresh and load-more; the user id comes
 * from the "touid" argument. Refresh restarts at page 1 and replaces the list, and load-more
 * appends the next page. Both share mPage, which load-more advances before asking and steps back
 * when nothing comes. The callbacks toggle the empty-state and load-failure views. The fragment
 * listens on EventBus from initView to onDestroy and drops a video from the adapter when a removal
 * event arrives.
 */
package com.welrara.phonelive.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Response;
import com.welrara.phonelive.R;
import com.welrara.phonelive.adapter.MyVideoAdapter;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.custom.MyGridLayoutManger;
import com.welrara.phonelive.custom.RefreshLayout;
import com.welrara.phonelive.event.VideoRemoveEvent;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.http.JsonBean;
import com.welrara.phonelive.utils.ToastUtil;
import com.welrara.phonelive.utils.WordUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyVideoFragment extends AbsFragment implements RefreshLayout.OnRefreshListener {

    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mNoZhubo;
    private View mLoadFailure;
    private MyVideoAdapter mAdapter;
    private String mTouid;
    private int mPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_video;
    }

    @Override
    protected void main() {
        initView();
        initData();
    }

    private void initView() {
        mRefreshLayout = (RefreshLayout) mRootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new MyGridLayoutManger(mContext, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mNoZhubo = mRootView.findViewById(R.id.no_zhubo);
        mLoadFailure = mRootView.findViewById(R.id.load_failure);
        mRefreshLayout.setScorllView(mRecyclerView);
        Bundle bundle = getArguments();
        mTouid = bundle.getString("touid");
        // Registration here is balanced by the unregister in onDestroy, so removal events reach
        // only a live fragment.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // Refresh always restarts at page 1, and its callback replaces the adapter's data rather
        // than appending.
        mPage = 1;
        HttpUtil.getHomeVideo(mTouid, mPage, mRefreshCallback);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the callback steps it back when the page comes
        // back empty or the request fails.
        mPage++;
        HttpUtil.getHomeVideo(mTouid, mPage, mLoadMoreCallback);
    }

    private HttpCallback mRefreshCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (mLoadFailure != null && mLoadFailure.getVisibility() == View.VISIBLE) {
                // A success hides any failure view left by an earlier error.
                mLoadFailure.setVisibility(View.GONE);
            }
            if (info.length > 0) {
                // Arrays.toString joins the strings into one JSON array text, so two object
                // strings {a} and {b} become "[{a}, {b}]", which fastjson parses into VideoBean
                // items.
                List<VideoBean> list = JSON.parseArray(Arrays.toString(info), VideoBean.class);
                if (list.size() > 0) {
                    if (mNoZhubo != null && mNoZhubo.getVisibility() == View.VISIBLE) {
                        mNoZhubo.setVisibility(View.GONE);
                    }
                } else {
                    // An empty parsed list clears the old items and shows the no-video view; the
                    // empty list still goes to the adapter below.
                    if (mAdapter != null) {
                        mAdapter.clear();
                    }
                    if (mNoZhubo != null && mNoZhubo.getVisibility() == View.GONE) {
                        mNoZhubo.setVisibility(View.VISIBLE);
                    }
                }
                // The adapter is created on the first successful refresh and given new data on
                // later ones.
                if (mAdapter == null) {
                    mAdapter = new MyVideoAdapter(mContext, list);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(list);
                }
            } else {
                // An info array with no entries also counts as empty.
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                if (mNoZhubo != null && mNoZhubo.getVisibility() == View.GONE) {
                    mNoZhubo.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(Response<JsonBean> response) {
            super.onError(response);
            // A failed refresh empties the grid and shows the failure view in place of the empty
            // view, so the two never show together.
            if (mAdapter != null) {
                mAdapter.clear();
            }
            if (mNoZhubo != null && mNoZhubo.getVisibility() == View.VISIBLE) {
                mNoZhubo.setVisibility(View.GONE);
            }
            if (mLoadFailure != null && mLoadFailure.getVisibility() == View.GONE) {
                mLoadFailure.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {
            if (mRefreshLayout != null) {
                // The refresh indicator ends whether the request succeeded or failed.
                mRefreshLayout.completeRefresh();
            }
        }
    };

    private HttpCallback mLoadMoreCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            // Unlike refresh, load-more checks the code, and only 0 parses the page.
            if (code == 0) {
                List<VideoBean> list = JSON.parseArray(Arrays.toString(info), VideoBean.class);
                if (list.size() > 0) {
                    if (mAdapter != null) {
                        mAdapter.insertList(list);
                    }
                } else {
                    ToastUtil.show(WordUtil.getString(R.string.no_more_data));
                    // An empty page steps the page back, so the next load-more asks for it again;
                    // for example, an empty page 3 leaves mPage at 2, and the next try requests 3.
                    mPage--;
                }
            } else {
                ToastUtil.show(msg);
                mPage--;
            }
        }

        @Override
        public void onError(Response<JsonBean> response) {
            super.onError(response);
            // A failed request also steps the page back.
            mPage--;
        }

        @Override
        public void onFinish() {
            if (mRefreshLayout != null) {
                mRefreshLayout.completeLoadMore();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRemoveEvent(VideoRemoveEvent e) {
        if (mAdapter != null) {
            // Runs on the main thread; nothing happens before the first refresh has created the
            // adapter.
            mAdapter.removeItem(e.getVideoId());
        }
    }


}
