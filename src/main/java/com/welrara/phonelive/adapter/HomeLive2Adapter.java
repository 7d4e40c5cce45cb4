/*
 * Binds a list of LiveBean rooms to item_list_home_live rows that show the thumbnail, nickname,
 * category name and title, and reports row taps to one OnItemClickListener with the room and its
 * position. The constructor keeps the given list reference rather than a copy.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 首页---热门底部的直播列表, 两列
 */
public class HomeLive2Adapter extends RecyclerView.Adapter<HomeLive2Adapter.Vh> {

    private Context mContext;
    private List<LiveBean> mList;
    /**
     * Optional: while it is null, row taps are ignored.
     */
    private OnItemClickListener<LiveBean> mOnItemClickListener;

    public HomeLive2Adapter(Context context, List<LiveBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<LiveBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_list_home_live, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        // Bean and position are stored on the holder at bind time, so the click listener created
        // once in the constructor reports whatever the holder shows now. A rebind after recycling
        // overwrites both values.
        LiveBean bean = mList.get(position);
        vh.mBean = bean;
        vh.mPosition = position;
        ImgLoader.display(bean.getThumb(), vh.mImg);
        vh.mName.setText(bean.getUser_nicename());
        vh.mCname.setText(bean.getCname());
        vh.mRemark.setText(bean.getTitle());
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read here.
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView mImg;
        TextView mName;
        TextView mCname;
        TextView mRemark;
        LiveBean mBean;
        int mPosition;

        Vh(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.liveImg);
            mName = (TextView) itemView.findViewById(R.id.name);
            mCname = (TextView) itemView.findViewById(R.id.cname);
            mRemark = (TextView) itemView.findViewById(R.id.remark);
            // One listener per holder, not per bind. It reads mBean and mPosition at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mBean, mPosition);
                    }
                }
            });
        }
    }
}
