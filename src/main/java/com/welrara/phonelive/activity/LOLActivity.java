/*
 * Shows a two-column grid of live rooms fetched once when the screen starts. Each string in the
 * response is parsed into a LiveBean and appended to the list the adapter was given. Subclasses
 * change where the rooms come from by overriding getLiveList.
 */
package com.welrara.phonelive.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welrara.phonelive.R;
import com.welrara.phonelive.adapter.LOLAdapter;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个分类的直播间, extras: title, id
 */
public class LOLActivity extends AbsActivity {

    private List<LiveBean> mList = new ArrayList<>();
    private LOLAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lol;
    }

    @Override
    protected void main() {
        setTitle(getIntent().getStringExtra("title"));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mAdapter = new LOLAdapter(mContext, mList);
        recyclerView.setAdapter(mAdapter);
        getLiveList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A nonzero code is shown to the user, and the grid stays empty.
                if (code != 0) {
                    ToastUtil.show(msg);
                    return;
                }
                // Each element of info holds one room as JSON; the rooms go into the same list
                // object passed to the adapter, so one notify after the loop shows them all.
                for (String s : info) {
                    mList.add(JSON.parseObject(s, LiveBean.class));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hook for the data source; by default it asks for the category whose id is in the intent
     * extra id.
     */
    protected void getLiveList(HttpCallback callback) {
        HttpUtil.getClassLive(getIntent().getStringExtra("id"), callback);
    }
}
