/*
 * Binds LiveBean items to two-per-row show cards with the thumbnail, nickname and title. Gaps are
 * set in 1 dp units from the position. Clicks report the bound bean and position to the optional
 * OnItemClickListener. The watch count is a random value made at bind time. The caller's list is
 * held by reference, and setData and clearData do not notify the RecyclerView.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.interfaces.OnItemClickListener;
import com.welrara.phonelive.utils.DpUtil;

import java.util.List;

/**
 * 首页---秀场直播适配器
 */
public class HomeShowAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<LiveBean> mItemList;
    private LayoutInflater mInflater;
    private OnItemClickListener<LiveBean> mOnItemClickListener;
    /**
     * One dp in pixels, the unit for the card gaps.
     */
    private int mMargin;

    public HomeShowAdapter(Context context, List<LiveBean> itemList) {
        mContext = context;
        mItemList = itemList;
        mInflater = LayoutInflater.from(mContext);
        mMargin = DpUtil.dp2px(1);
    }

    public void setOnItemClickListener(OnItemClickListener<LiveBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the reference only. The caller has to notify the adapter afterwards.
     */
    public void setData(List<LiveBean> itemList) {
        mItemList = itemList;
    }

    /**
     * Clears the caller's own list instance.
     */
    public void clearData() {
        mItemList.clear();
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_list_home_show, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setData(mItemList.get(position), position);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int top = 0;
            // Only the first row of two has no top gap, and later rows get 2 dp.
            if (position > 1) {
                top = mMargin * 2;
            }
            // Even positions carry the right-side gap and odd ones the left. For example, position
            // 2 gets (0, 2 dp, 1 dp, 0).
            if (position % 2 == 0) {//偶数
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

        ImageView showImage;
        TextView name;
        TextView remark;
        TextView watchnum;

        LiveBean mShowBean;
        int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            showImage = (ImageView) itemView.findViewById(R.id.showImg);
            name = (TextView) itemView.findViewById(R.id.name);
            remark = (TextView) itemView.findViewById(R.id.remark);
            watchnum = (TextView) itemView.findViewById(R.id.watchnum);
            // Uses the fields set by the latest setData and skips the call when no listener is
            // registered.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("syso","秀场点击了："+mPosition);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mShowBean, mPosition);
                    }
                }
            });
        }

        void setData(LiveBean bean, int position) {
            mShowBean = bean;
            mPosition = position;
            ImgLoader.display(bean.getThumb(), showImage);
            name.setText(bean.getUser_nicename());
            remark.setText(bean.getTitle());
            double min = 0.0001;
            double max = 10;
            int precision = 1; // 小数点后几位0.1是1；
            int power = (int) Math.pow(10, precision);
            // Yields a value from 0.0 to 9.9 in steps of 0.1. For example, random 0.25 gives
            // 2.500075, which becomes floor(25.00075) / 10 = 2.5, shown as "2.5万".
            double num = Math.floor((Math.random() * (max - min) + min) * power) / power;
            watchnum.setText(String.valueOf(num) + "万");

        }
    }

}
