/*
 * Builds the home screen from three stacked pages (the hot list, the category pager and the nearby
 * grid), with only one visible at a time, plus two buttons that start the own-video and go-live
 * screens. main() finds the views, sets their layout managers, wires the five buttons to onClick,
 * then starts three independent requests. Each request's callback parses its JSON and installs a
 * new adapter on its page. mPages holds the pages in button order, so index 0, 1, 2 in showPage
 * means hot, classify, near. Room taps from the hot adapter come back to onItemClick, which reuses
 * one lazily created CheckLivePresenter.
 */
package com.welrara.phonelive.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.R;
import com.welrara.phonelive.adapter.HomeClassifyAdapter;
import com.welrara.phonelive.adapter.HomeHotAdapter;
import com.welrara.phonelive.adapter.HomeNearAdapter;
import com.welrara.phonelive.bean.IntroduceTypeBean;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.bean.LiveClassifyBean;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.interfaces.OnItemClickListener;
import com.welrara.phonelive.presenter.CheckLivePresenter;
import com.welrara.phonelive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 热门, 分类, 附近三页, 以及我的视频和开播
 */
public class MainActivity extends AbsActivity implements View.OnClickListener, OnItemClickListener<LiveBean> {

    /**
     * Order matters: onClick passes 0, 1, 2 to showPage, which indexes this array, so adding a
     * page means changing both.
     */
    private View[] mPages;
    private RecyclerView mHotList;
    private ViewPager mClassifyPager;
    private RecyclerView mNearList;
    /**
     * Null until the first room tap, then kept and reused for every later tap.
     */
    private CheckLivePresenter mCheckLivePresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        mHotList = (RecyclerView) findViewById(R.id.hot_list);
        mHotList.setLayoutManager(new LinearLayoutManager(mContext));
        mClassifyPager = (ViewPager) findViewById(R.id.classify_pager);
        mNearList = (RecyclerView) findViewById(R.id.near_list);
        GridLayoutManager nearLayoutManager = new GridLayoutManager(mContext, 2);
        //附近的直播占满一行, 视频两列
        nearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two spans, position 0 takes both and fills a row alone, then positions 1
                // and 2 share the second row, 3 and 4 the third, and so on.
                return position == 0 ? 2 : 1;
            }
        });
        mNearList.setLayoutManager(nearLayoutManager);
        // showPage is not called here, so which page shows first is whatever visibility the layout
        // gives the three views.
        mPages = new View[]{mHotList, mClassifyPager, mNearList};
        // Every id listed here needs a case in onClick, because an id with no case falls through
        // the switch and the tap does nothing.
        for (int id : new int[]{R.id.btn_hot, R.id.btn_classify, R.id.btn_near, R.id.btn_my_video, R.id.btn_live}) {
            findViewById(id).setOnClickListener(this);
        }
        // The three requests do not depend on each other, and each page stays without an adapter
        // until its own response arrives.
        loadHot();
        loadClassify();
        loadNear();
    }

    private void loadHot() {
        HttpUtil.getHot(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A nonzero code or an empty info array counts as failure: the server message is
                // toasted and no adapter is set, so the list stays empty. On success only info[0]
                // is read.
                if (code != 0 || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                // 各部分的列表在创建 ViewHolder 时取走, 所以数据到了再建适配器
                JSONObject obj = JSON.parseObject(info[0]);
                HomeHotAdapter adapter = new HomeHotAdapter(mContext,
                        JSON.parseArray(obj.getString("slide"), LiveClassifyBean.class),
                        JSON.parseArray(obj.getString("lives"), LiveBean.class),
                        JSON.parseArray(obj.getString("shows"), LiveBean.class),
                        JSON.parseArray(obj.getString("kinds"), IntroduceTypeBean.class),
                        JSON.parseArray(obj.getString("list"), LiveBean.class));
                //热门直播, 秀场和全部列表里点的房间都进直播间
                adapter.setOnItemHotClickListener(MainActivity.this);
                adapter.setOnItemShowClickListener(MainActivity.this);
                adapter.setOnItemClickListener(MainActivity.this);
                // Replaces any adapter set earlier on this list.
                mHotList.setAdapter(adapter);
            }
        });
    }

    private void loadClassify() {
        HttpUtil.getLivecate(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Each info element is one category object. The full flat list goes to the
                // adapter, while titles keeps only the entries whose parentid is "0", in arrival
                // order. For example, entries A (parentid 0), x (parentid 5) and B (parentid 0)
                // give a list of three and the titles [A, B].
                List<LiveClassifyBean> list = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for (String s : info) {
                    LiveClassifyBean bean = JSON.parseObject(s, LiveClassifyBean.class);
                    list.add(bean);
                    //一级分类做页标题, 每页是它的二级分类
                    if ("0".equals(bean.getParentid())) {
                        titles.add(bean.getName());
                    }
                }
                mClassifyPager.setAdapter(new HomeClassifyAdapter(list, titles));
            }
        });
    }

    private void loadNear() {
        HttpUtil.getNearby(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0 || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                // Same success rule as the hot list, reading only info[0]. The lives and videos
                // arrays go into one adapter, and the span lookup in main() makes its position 0
                // full width.
                JSONObject obj = JSON.parseObject(info[0]);
                mNearList.setAdapter(new HomeNearAdapter(mContext,
                        JSON.parseArray(obj.getString("lives"), LiveBean.class),
                        JSON.parseArray(obj.getString("videos"), VideoBean.class)));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three tabs only switch visibility, with no reload. The other two buttons start new
        // activities without finishing this one.
        switch (v.getId()) {
            case R.id.btn_hot:
                showPage(0);
                break;
            case R.id.btn_classify:
                showPage(1);
                break;
            case R.id.btn_near:
                showPage(2);
                break;
            case R.id.btn_my_video:
                startActivity(new Intent(mContext, MyVideoActivity.class));
                break;
            case R.id.btn_live:
                startActivity(new Intent(mContext, LiveReadyActivity.class));
                break;
        }
    }

    /**
     * 进直播间: 先问服务器主播是否在直播
     */
    @Override
    public void onItemClick(LiveBean bean, int position) {
        // Each tap overwrites the selected bean before watchLive, so the presenter always works on
        // the room tapped last. The position argument is not used.
        if (mCheckLivePresenter == null) {
            mCheckLivePresenter = new CheckLivePresenter(mContext);
        }
        mCheckLivePresenter.setSelectLiveBean(bean);
        mCheckLivePresenter.watchLive();
    }

    private void showPage(int index) {
        for (int i = 0; i < mPages.length; i++) {
            // GONE rather than INVISIBLE, so hidden pages take no layout space. An index outside
            // 0..2 hides all three pages.
            mPages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 打开视频页, 从 list 的第 position 个开始
     */
    public static void forwardVideo(List<VideoBean> list, Context context, VideoBean bean, int position) {
        Intent intent = new Intent(context, VideoActivityEx.class);
        // The list is copied into a new ArrayList because putParcelableArrayListExtra takes an
        // ArrayList. Its VideoBean elements are Parcelable, and the receiver reads the start index
        // from CUR_POSITION.
        intent.putParcelableArrayListExtra(VideoActivityEx.VIDEO_LIST, new ArrayList<>(list));
        intent.putExtra(VideoActivityEx.CUR_POSITION, position);
        context.startActivity(intent);
    }
}
