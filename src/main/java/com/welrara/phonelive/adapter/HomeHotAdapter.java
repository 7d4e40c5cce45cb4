/*
 * Builds a home feed as a RecyclerView with five fixed rows, each holding its own nested
 * RecyclerView. The view type follows the row position: category slider, live grid, show grid,
 * horizontal kinds strip, then a grid of the item list. Each holder builds its nested list and
 * adapter in its constructor from the list field as it is at that moment, and onBindViewHolder
 * does no binding. Clicks in the live, show and item grids are passed to three separate listeners
 * that callers set on this adapter.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.IntroduceTypeBean;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.bean.LiveClassifyBean;
import com.welrara.phonelive.interfaces.OnItemClickListener;
import com.welrara.phonelive.utils.ToastUtil;

import java.util.List;

public class HomeHotAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * These five lists are only read when a holder is constructed; each nested adapter receives
     * the list reference held then.
     */
    private List<LiveClassifyBean> mSliderList;
    private List<LiveBean> mLiveList;
    private List<LiveBean> mShowList;
    private List<IntroduceTypeBean> mTypeList;
    private List<LiveBean> mItemList;

    /**
     * View types match row positions one to one: rows 0 to 3 take types 0 to 3 and every later row
     * takes NORMAL_TYPE.
     */
    private final int HEADER_TYPE = 0;
    private final int LIVEER_TYPE = 1;
    private final int SHOWER_TYPE = 2;
    private final int KINDER_TYPE = 3;
    private final int NORMAL_TYPE = 4;

    public HomeHotAdapter(Context context, List<LiveClassifyBean> sliderList, List<LiveBean> liveList, List<LiveBean> showList, List<IntroduceTypeBean> typeList, List<LiveBean> itemList) {
        mContext = context;
        mSliderList = sliderList;
        mLiveList = liveList;
        mShowList = showList;
        mTypeList = typeList;
        mItemList = itemList;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Click listeners for the live grid, the show grid and the item grid in turn; each may be
     * null, and the holders check before forwarding.
     */
    private OnItemClickListener<LiveBean> mOnItemHotClickListener;
    private OnItemClickListener<LiveBean> mOnItemShowClickListenter;
    private OnItemClickListener<LiveBean> mOnItemClickListener;

    public void setOnItemHotClickListener(OnItemClickListener<LiveBean> onItemHotClickListener) {
        mOnItemHotClickListener = onItemHotClickListener;
    }

    public void setOnItemShowClickListener(OnItemClickListener<LiveBean> onItemShowClickListener) {
        mOnItemShowClickListenter = onItemShowClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<LiveBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Replaces all five list fields and notifies a full change; holders built earlier still hold
     * the lists they were constructed with, because binding sets nothing.
     */
    public void setData(List<LiveClassifyBean> sliderList, List<LiveBean> liveList, List<LiveBean> showList, List<IntroduceTypeBean> typeList, List<LiveBean> itemList) {
        mSliderList = sliderList;
        mLiveList = liveList;
        mShowList = showList;
        mTypeList = typeList;
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Clears the item list in place, so the list the caller passed in is emptied as well.
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = HEADER_TYPE;
        } else if (position == 1) {
            type = LIVEER_TYPE;
        } else if (position == 2) {
            type = SHOWER_TYPE;
        } else if (position == 3) {
            type = KINDER_TYPE;
        } else {
            type = NORMAL_TYPE;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type to its own layout; every one of these layouts must contain a
        // RecyclerView with id main_list, which the holders look up.
        return viewType == HEADER_TYPE ? new HeadViewHolder(mInflater.inflate(R.layout.view_hot_type_layout, parent, false)) : viewType == LIVEER_TYPE ? new LiveViewHolder(mInflater.inflate(R.layout.view_hot_live_layout, parent, false)) : viewType == SHOWER_TYPE ? new ShowViewHolder(mInflater.inflate(R.layout.view_hot_show_layout, parent, false)) : viewType == KINDER_TYPE ? new KindViewHolder(mInflater.inflate(R.layout.view_hot_kind_layout, parent, false)) : new ViewHolder(mInflater.inflate(R.layout.view_hot_live2_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast result is unused, so rebinding a row changes nothing in its view.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
        }

    }

    @Override
    public int getItemCount() {
        // Five fixed rows: the header, live, show and kind sections, then one row holding the
        // whole item list in its own grid.
        return 5;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            RecyclerView mMainRecyclerView = itemView.findViewById(R.id.main_list);
            mMainRecyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
            mMainRecyclerView.setLayoutManager(layoutManager);
            HomeLive2Adapter mainAdapter = new HomeLive2Adapter(mContext, mItemList);
            mMainRecyclerView.setAdapter(mainAdapter);
            // Shows a toast with the item's cname, then forwards the item and its position inside
            // the nested grid to the item listener if one is set.
            mainAdapter.setOnItemClickListener(new OnItemClickListener<LiveBean>() {
                @Override
                public void onItemClick(LiveBean bean, int position) {
                    ToastUtil.show("点击了：" + bean.getCname());
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean, position);
                    }
                }
            });
        }
    }

    class KindViewHolder extends RecyclerView.ViewHolder {

        public KindViewHolder(View itemView) {
            super(itemView);
            RecyclerView mKindsRecyclerView = itemView.findViewById(R.id.main_list);
            mKindsRecyclerView.setHasFixedSize(true);
            // The kinds row scrolls horizontally, unlike the other rows, which use grids.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mKindsRecyclerView.setLayoutManager(layoutManager);
            // This row and the header row set no click listener, so taps on them are not
            // forwarded.
            HomeKindsAdapter kindsAdapter = new HomeKindsAdapter(mContext, mTypeList);
            mKindsRecyclerView.setAdapter(kindsAdapter);
        }
    }

    class ShowViewHolder extends RecyclerView.ViewHolder {

        public ShowViewHolder(View itemView) {
            super(itemView);
            RecyclerView mShowRecyclerView = itemView.findViewById(R.id.main_list);
            mShowRecyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
            mShowRecyclerView.setLayoutManager(layoutManager);
            HomeShowAdapter showAdapter = new HomeShowAdapter(mContext, mShowList);
            mShowRecyclerView.setAdapter(showAdapter);
            // Same toast-then-forward pattern as the item grid, but the show listener receives the
            // click.
            showAdapter.setOnItemClickListener(new OnItemClickListener<LiveBean>() {
                @Override
                public void onItemClick(LiveBean bean, int position) {
                    ToastUtil.show("点击了：" + bean.getCname());
                    if (mOnItemShowClickListenter != null) {
                        mOnItemShowClickListenter.onItemClick(bean, position);
                    }
                }
            });
        }
    }

    class LiveViewHolder extends RecyclerView.ViewHolder {

        public LiveViewHolder(View itemView) {
            super(itemView);
            RecyclerView mLiveRecyclerView = itemView.findViewById(R.id.main_list);
            mLiveRecyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
            mLiveRecyclerView.setLayoutManager(layoutManager);
            HomeLiveAdapter liveAdapter = new HomeLiveAdapter(mContext, mLiveList);
            mLiveRecyclerView.setAdapter(liveAdapter);
            // Forwards without a toast, to the hot listener only.
            liveAdapter.setOnItemClickListener(new OnItemClickListener<LiveBean>() {
                @Override
                public void onItemClick(LiveBean bean, int position) {
                    if (mOnItemHotClickListener != null) {
                        mOnItemHotClickListener.onItemClick(bean, position);
                    }
                }
            });
        }
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(View itemView) {
            super(itemView);
            RecyclerView mSliderRecyclerView = itemView.findViewById(R.id.main_list);
            mSliderRecyclerView.setHasFixedSize(true);
            // Four columns here, against two in the live, show and item grids.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
            mSliderRecyclerView.setLayoutManager(layoutManager);
            HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(mContext, mSliderList);
            mSliderRecyclerView.setAdapter(sliderAdapter);
        }
    }
}
