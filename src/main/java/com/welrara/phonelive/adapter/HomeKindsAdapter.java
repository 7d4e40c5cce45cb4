/*
 * Binds IntroduceTypeBean items to image tiles in a RecyclerView and spaces them with margins
 * built from a 1 dp unit, chosen by each tile's position. The caller's list is held by reference,
 * and setData and clearData change what is shown without notifying the RecyclerView. Once a tile
 * is bound, a click opens LiveAllActivity when the item's listorder is "999". Any other item opens
 * LOLActivity, which gets the item's name and id.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.LOLActivity;
import com.welrara.phonelive.activity.LiveAllActivity;
import com.welrara.phonelive.bean.IntroduceTypeBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.interfaces.OnItemClickListener;
import com.welrara.phonelive.utils.DpUtil;

import java.util.List;

/**
 * 首页---分类适配器
 */
public class HomeKindsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<IntroduceTypeBean> mItemList;
    private LayoutInflater mInflater;
    private OnItemClickListener<IntroduceTypeBean> mOnItemClickListener;
    /**
     * One dp in pixels. It is the unit for every gap set in onBindViewHolder.
     */
    private int mMargin;

    public HomeKindsAdapter(Context context, List<IntroduceTypeBean> itemList) {
        mContext = context;
        mItemList = itemList;
        mInflater = LayoutInflater.from(mContext);
        mMargin = DpUtil.dp2px(1);
    }

    public void setOnItemClickListener(OnItemClickListener<IntroduceTypeBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter before the RecyclerView
     * redraws.
     */
    public void setData(List<IntroduceTypeBean> itemList) {
        mItemList = itemList;
    }

    /**
     * Empties the very list object that was passed in, so the caller's list is cleared too.
     */
    public void clearData() {
        mItemList.clear();
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the same position and
     * onCreateViewHolder runs once for each distinct position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_list_home_kinds, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setData(mItemList.get(position), position);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int top = 0;
            // Positions 0 and 1 get no top gap, and later positions get 2 dp.
            if (position > 1) {
                top = mMargin * 2;
            }
            // Positions 0, 4, 8… get a right gap and all others a left gap. For example, position
            // 5 gets (1 dp, 2 dp, 0, 0).
            if (position % 4 == 0) {
                params.setMargins(0, top, mMargin, 0);
            } else {
                params.setMargins(mMargin, top, 0, 0);
            }
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView kindImage;

        IntroduceTypeBean mKindsBean;
        int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            kindImage = itemView.findViewById(R.id.kindsImg);
            // Calls the external listener with the bean and position from the latest setData. Once
            // setData runs, its own listener replaces this one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("syso","分类点击了："+mPosition);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mKindsBean, mPosition);
                    }
                }
            });
        }

        void setData(final IntroduceTypeBean bean, int position) {
            mKindsBean = bean;
            mPosition = position;
            ImgLoader.display(bean.getApp_pic(), kindImage);
            // Captures the bean passed in, so each bind routes clicks by that item's listorder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getListorder must not be null here, or equals throws.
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
