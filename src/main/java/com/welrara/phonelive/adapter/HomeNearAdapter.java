/*
 * Shows one header row followed by a video grid. The header holds a horizontal list of nearby
 * lives, or a placeholder image when that list is empty. Adapter position 0 is the header, and
 * video i sits at adapter position i + 1, so insertList, removeItem and onBindViewHolder all shift
 * indices by one. Only one header holder is ever created and kept in mLiveVh. setData and
 * clearData push the live list to it, so the header must already exist when they are called.
 * insertList scrolls through mRecyclerView, which is set only once the adapter is attached.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.MainActivity;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.bean.UserBean;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.utils.DpUtil;

import java.util.List;

/**
 * 首页---附近适配器
 */
public class HomeNearAdapter extends RecyclerView.Adapter {

    private final int HEADER_TYPE = 0;
    private final int NORMAL_TYPE = 1;
    private Context mContext;
    private List<LiveBean> mLiveList;
    private List<VideoBean> mVideoList;
    private LayoutInflater mInflater;
    /**
     * Set in onAttachedToRecyclerView and used by insertList to scroll.
     */
    private RecyclerView mRecyclerView;
    /**
     * The one header holder, created on demand and reused so setData can refresh the nested live
     * list.
     */
    private LiveVh mLiveVh;
    private int mMargin;
    /**
     * 50 dp in pixels, the distance insertList scrolls after appending.
     */
    private int mLoadMoreHeight;


    public HomeNearAdapter(Context context, List<LiveBean> liveList, List<VideoBean> videoList) {
        mContext = context;
        mLiveList = liveList;
        mVideoList = videoList;
        mInflater = LayoutInflater.from(mContext);
        mMargin = DpUtil.dp2px(1);
        mLoadMoreHeight = DpUtil.dp2px(50);
    }

    /**
     * Calls mLiveVh first, so it throws if the header holder has not been created yet.
     */
    public void setData(List<LiveBean> liveList, List<VideoBean> videoList) {
        mLiveList = liveList;
        mVideoList = videoList;
        mLiveVh.setData();
        notifyDataSetChanged();
    }

    /**
     * Empties both caller-owned lists in place, then shows the empty-live image through mLiveVh.
     */
    public void clearData() {
        mLiveList.clear();
        mVideoList.clear();
        mLiveVh.setData();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        return NORMAL_TYPE;
    }

    /**
     * Starts after the header. For example, with 10 videos the new items begin at adapter position
     * 11. The range-changed call rebinds from there so positions and margins stay current.
     */
    public void insertList(List<VideoBean> list) {
        int start = mVideoList.size() + 1;
        mVideoList.addAll(list);
        notifyItemRangeInserted(start, list.size());
        notifyItemRangeChanged(start, mVideoList.size());
        mRecyclerView.scrollBy(0, mLoadMoreHeight);
    }

    /**
     * Removes only the first video whose id matches and does nothing if none does. Adapter
     * position i + 1 accounts for the header.
     */
    public void removeItem(String id) {
        for (int i = 0; i < mVideoList.size(); i++) {
            if (id.equals(mVideoList.get(i).getId())) {
                mVideoList.remove(i);
                notifyItemRemoved(i + 1);
                notifyItemRangeChanged(i + 1, mVideoList.size() + 1);
                break;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            // Creates the header at most once and hands back the same instance on later calls.
            if (mLiveVh == null) {
                mLiveVh = new LiveVh(mInflater.inflate(R.layout.view_near_live, parent, false));
            }
            return mLiveVh;
        }
        return new VideoVh(mInflater.inflate(R.layout.item_list_near_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

        if (vh instanceof VideoVh) {
            VideoVh videoVh = (VideoVh) vh;
            // Subtracts one to skip the header. mPosition therefore indexes mVideoList directly.
            videoVh.setData(mVideoList.get(position - 1), position - 1);
        }

        View v = vh.itemView;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
        // The header keeps its own layout params, and only video rows get gaps.
        if (position > 0) {
            int top = 0;
            if (position > 2) {
                top = mMargin * 2;
            }
            // Parity is reversed from the other adapters because of the header. Position 1, the
            // first video, gets a right gap and position 2 a left gap. From position 3 on, the top
            // gap is 2 dp.
            if (position % 2 == 0) {//偶数
                params.setMargins(mMargin, top, 0, 0);
            } else {
                params.setMargins(0, top, mMargin, 0);
            }
        }
        v.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return mVideoList.size() + 1;
    }

    class VideoVh extends RecyclerView.ViewHolder {

        ImageView img;
        ImageView headImg;
        TextView title;
        TextView distance;
        TextView name;
        VideoBean mBean;
        int mPosition;

        public VideoVh(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            headImg = (ImageView) itemView.findViewById(R.id.headImg);
            title = (TextView) itemView.findViewById(R.id.title);
            distance = (TextView) itemView.findViewById(R.id.distance);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole video list and the bound index so MainActivity can open the
                    // player at this video.
                    MainActivity.forwardVideo(mVideoList, mContext, mBean, mPosition);
                }
            });
        }

        public void setData(VideoBean bean, int position) {
            mBean = bean;
            mPosition = position;
            ImgLoader.display(bean.getThumb(), img, R.mipmap.bg_home_placeholder);
            // getUserinfo must not be null, or the avatar lookup throws.
            UserBean u = bean.getUserinfo();
            ImgLoader.displayCircle(u.getAvatar(), headImg);
            name.setText(u.getUser_nicename());
            distance.setText(bean.getDistance());
            title.setText(bean.getTitle());
        }
    }

    class LiveVh extends RecyclerView.ViewHolder {

        RecyclerView mRecyclerView;
        NearLiveAdapter mAdapter;
        ImageView mNoLive;

        public LiveVh(View itemView) {
            super(itemView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mNoLive = (ImageView) itemView.findViewById(R.id.no_live);
            setData();
        }

        /**
         * Builds the nested NearLiveAdapter on first use and afterwards only hands it the current
         * list. The placeholder is toggled to match whether that list is empty.
         */
        void setData() {
            if (mAdapter == null) {
                mAdapter = new NearLiveAdapter(mContext, mLiveList);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setList(mLiveList);
            }
            if (mLiveList.size() > 0) {
                if (mNoLive.getVisibility() == View.VISIBLE) {
                    mNoLive.setVisibility(View.GONE);
                }
            } else {
                if (mNoLive.getVisibility() == View.GONE) {
                    mNoLive.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
