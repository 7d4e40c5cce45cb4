/*
 * Shows live categories as image tiles in rows of four, with 1 dp gaps that depend on each tile's
 * place in the grid. Unlike the home adapters, setData and clearData notify the RecyclerView
 * themselves. Each bind sets a click listener that opens LiveAllActivity for listorder "999", or
 * LOLActivity with the category name and id for any other item.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.LOLActivity;
import com.welrara.phonelive.activity.LiveAllActivity;
import com.welrara.phonelive.bean.LiveClassifyBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.utils.DpUtil;

import java.util.List;

/**
 * 直播分类
 */
public class HomeTypeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<LiveClassifyBean> mItemList;
    private LayoutInflater mInflater;
    /**
     * One dp in pixels, the unit for the grid gaps.
     */
    private int mMargin;

    public HomeTypeAdapter(Context context, List<LiveClassifyBean> itemList) {
        mContext = context;
        mItemList = itemList;
        mInflater = LayoutInflater.from(mContext);
        mMargin = DpUtil.dp2px(1);
    }


    public void setData(List<LiveClassifyBean> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list in place, then redraws.
     */
    public void clearData() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    /**
     * One view type per position, so holders are not shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_list_home_type, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setData(mItemList.get(position), position);
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Position 0 is checked first, so it keeps both right and bottom gaps even when the whole
        // grid is one row.
        if (position == 0) {
            params.setMargins(0, 0, mMargin, mMargin);
        } else {
            // Items in the last row of four get no bottom margin, e.g. with 10 items, positions 8
            // and 9.
            if (position / 4 == (mItemList.size() - 1) / 4) {
                // This branch runs before the right-edge test, so a right-edge tile in the last
                // row still gets a right gap. For example, with 8 items, position 7 gets (0, 0, 1
                // dp, 0).
                params.setMargins(0, 0, mMargin, 0);
            } else {
                // Right-edge positions 3, 7… get only a bottom margin, with no right margin.
                if (position % 4 == 3) {
                    params.setMargins(0, 0, 0, mMargin);
                } else {
                    params.setMargins(0, 0, mMargin, mMargin);
                }
            }
        }
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView typeImage;

        LiveClassifyBean mLiveBean;
        int mPosition;


        public ViewHolder(View itemView) {
            super(itemView);
            typeImage = itemView.findViewById(R.id.typeImg);
        }

        void setData(final LiveClassifyBean bean, int position) {
            mLiveBean = bean;
            mPosition = position;

            ImgLoader.display(bean.getApp_pic(), typeImage);
            // Set on every bind so the listener captures the current bean. getListorder must not
            // be null, or the click throws.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.getListorder().equals("999")){//进入全部直播页面
                        mContext.startActivity(new Intent(mContext, LiveAllActivity.class));
                    }else {//进入LOL主播页面
                        Intent intent=new Intent(mContext,LOLActivity.class);
                        intent.putExtra("title",bean.getName());
                        intent.putExtra("id",bean.getId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
