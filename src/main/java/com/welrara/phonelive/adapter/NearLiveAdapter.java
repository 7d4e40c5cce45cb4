/*
 * Binds LiveBean rooms to item_list_near_live cells that show the thumbnail, with
 * bg_home_placeholder as its placeholder, and the nickname. setList swaps in a new list and
 * redraws every row.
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

import java.util.List;

/**
 * 首页---附近的直播, 横向
 */
public class NearLiveAdapter extends RecyclerView.Adapter<NearLiveAdapter.Vh> {

    private Context mContext;
    private List<LiveBean> mList;

    public NearLiveAdapter(Context context, List<LiveBean> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Stores the new list by reference and redraws every row, with no per-item change tracking.
     */
    public void setList(List<LiveBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_list_near_live, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        // position always falls within the current list, because setList calls
        // notifyDataSetChanged right after replacing it.
        LiveBean bean = mList.get(position);
        ImgLoader.display(bean.getThumb(), vh.mImg, R.mipmap.bg_home_placeholder);
        vh.mName.setText(bean.getUser_nicename());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView mImg;
        TextView mName;

        Vh(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            mName = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
