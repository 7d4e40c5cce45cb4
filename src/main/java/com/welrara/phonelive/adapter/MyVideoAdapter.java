/*
 * Binds VideoBean entries to item_list_my_video cells (a thumbnail with the bg_video_thumb
 * placeholder, and the title) and opens VideoActivity with the tapped bean in the "videoBean"
 * extra. setData swaps the whole list, insertList appends a batch, clear empties the list and
 * removeItem drops one video by id. Each of these sends the matching RecyclerView notification.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.VideoActivity;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.glide.ImgLoader;

import java.util.List;

/**
 * 视频列表, 两列
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.Vh> {

    private Context mContext;
    private List<VideoBean> mList;

    public MyVideoAdapter(Context context, List<VideoBean> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<VideoBean> list) {
        // Keeps the given list object itself, so later insertList, clear and removeItem calls
        // change that same object.
        mList = list;
        notifyDataSetChanged();
    }

    public void insertList(List<VideoBean> list) {
        // start is read before addAll. For example, with 10 items and 5 new ones, positions 10 to
        // 14 are announced as inserted. The current list must accept addAll.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        // Empties the list in place, so a list handed to setData earlier is emptied for its owner
        // too.
        mList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(String videoId) {
        // Stops at the first video whose id equals videoId and removes only that one. If no id
        // matches, the list and display are left unchanged and no notification is sent.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equals(videoId)) {
                mList.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_list_my_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        VideoBean bean = mList.get(position);
        ImgLoader.display(bean.getThumb(), vh.mImg, R.drawable.bg_video_thumb);
        vh.mTitle.setText(bean.getTitle());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView mImg;
        TextView mTitle;

        Vh(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    // getAdapterPosition gives the holder's current place, so a tap after earlier
                    // inserts or removals still picks the video now shown in that cell.
                    intent.putExtra("videoBean", mList.get(getAdapterPosition()));
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
