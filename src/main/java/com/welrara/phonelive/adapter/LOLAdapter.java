/*
 * Binds a list of LiveBean entries into RecyclerView cards. Each card shows the host name, the
 * title, a live-state icon, images and a random watch count, and opens the chosen live when
 * tapped. onCreateViewHolder inflates the card, and onBindViewHolder fills it through
 * ViewHolder.setData and sets its margins. On a tap, the click listener runs a storage permission
 * check, then forwardLiveActivity hands the bean to a lazily built CheckLivePresenter. The adapter
 * reads straight from the list it was given, so clearData empties that same list object.
 */
package com.welrara.phonelive.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.presenter.CheckLivePresenter;
import com.welrara.phonelive.utils.DpUtil;

import java.util.List;

public class LOLAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<LiveBean> mItemList;
    private LayoutInflater mInflater;
    /**
     * One dp in pixels. Items get this on one side and twice it on top, so neighbouring items end
     * up 2*mMargin apart.
     */
    private int mMargin;
    /**
     * Built on the first tap and reused for every later tap.
     */
    private CheckLivePresenter mCheckLivePresenter;

    public LOLAdapter(Context context, List<LiveBean> list) {
        mContext = context;
        mItemList = list;
        mInflater = LayoutInflater.from(mContext);
        mMargin = DpUtil.dp2px(1);
    }

    public void setData(List<LiveBean> list) {
        mItemList = list;
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place, so any other holder of this list object also sees it emptied.
     */
    public void clearData() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_list_lol_live, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setData(mItemList.get(position), position);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int top = 0;
            // The first two positions get no top margin; from position 2 on, each item gets
            // 2*mMargin above it.
            if (position > 1) {
                top = mMargin * 2;
            }
            // Even positions take a right margin and odd positions a left margin, so positions 0
            // and 1 sit mMargin + mMargin apart.
            if (position % 2 == 0) {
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
        ImageView headImg;
        ImageView isVideo;
        TextView watchnum;
        TextView name;
        TextView remark;

        LiveBean mBean;
        int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            headImg = (ImageView)itemView.findViewById(R.id.headImg);
            isVideo = (ImageView)itemView.findViewById(R.id.isVideo);
            watchnum = (TextView)itemView.findViewById(R.id.watchnum);
            name = (TextView)itemView.findViewById(R.id.name);
            remark = (TextView)itemView.findViewById(R.id.remark);
        }

        void setData(final LiveBean bean, int position){
            mBean = bean;
            mPosition = position;
            name.setText(bean.getUser_nicename());
            remark.setText(bean.getTitle());
            // getIslive must be non-null here or equals throws; any value other than "1" shows the
            // not-live icon.
            if( bean.getIslive().equals("1") ){
                isVideo.setImageDrawable( mContext.getResources().getDrawable(R.drawable.icon_in_live) );
            }else{
                isVideo.setImageDrawable( mContext.getResources().getDrawable(R.drawable.icon_not_in_live) );
            }
		// The watch count is random on every bind and is not read from the bean. It is a value in
		// [0.0001, 10) cut down to one decimal, e.g. 3.4567 -> floor(34.567)/10 = 3.4, shown as
		// "3.4" plus the suffix; the lowest values show as 0.0.
		double bottom = 0.0001, top = 10;
            //檢視次數
            double number=bottom + (top - bottom) * Math.random();
            double factor = Math.pow(10, 1);
            number = Math.floor(number * factor) / factor;
		watchnum.setText(String.valueOf(number)+"万");
			
            ImgLoader.displayCircle(bean.getAvatar_thumb(), headImg);
            ImgLoader.display(bean.getThumb(), headImg, R.mipmap.bg_home_placeholder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From API 23 on, a tap opens the live only once read storage access is
                    // granted. Otherwise it requests access with code 101 and opens nothing, so
                    // the user must tap again after granting. mContext must be an Activity for
                    // this cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        int checkPermission = ContextCompat.checkSelfPermission(mContext,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                            ((Activity)mContext).requestPermissions(
                                    new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    101);
                        } else {
                            forwardLiveActivity(bean);
                        }
                    }else {
                        forwardLiveActivity(bean);
                    }
                }
            });
        }
    }

    /**
     * Sets the selected bean before watchLive on the shared presenter, so it always acts on the
     * latest tap.
     */
    private void forwardLiveActivity(LiveBean bean) {
        if (mCheckLivePresenter == null) {
            mCheckLivePresenter = new CheckLivePresenter(mContext);
        }
        mCheckLivePresenter.setSelectLiveBean(bean);
        mCheckLivePresenter.watchLive();
    }

}
