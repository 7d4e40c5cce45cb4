/*
 * Shows a row of share-target icons, one per type string passed in, and lets the user select at
 * most one of them. Each bean is built from its type string. The view holder's click listener
 * updates the beans' checked flags and stores the selected position and type on the adapter. It
 * then asks the RecyclerView to rebind the changed rows, so setData swaps in the matching icon.
 */
package com.welrara.phonelive.video.shortvideo.publisher;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrara.phonelive.AppContext;
import com.welrara.phonelive.R;

import java.util.ArrayList;
import java.util.List;

public class PublishShareAdapter extends RecyclerView.Adapter<PublishShareAdapter.Vh> {

    private LayoutInflater mInflater;
    /**
     * -1 means nothing is selected; otherwise this is the index in mList of the single checked
     * bean.
     */
    private int mCurPosition = -1;
    private List<PublishShareBean> mList;
    /**
     * Type of the selected bean, or null when nothing is selected; the click handler keeps it in
     * step with mCurPosition.
     */
    private String mType;

    public PublishShareAdapter(String[] types) {
        mList = new ArrayList<>();
        for (String type : types) {
            mList.add(PublishShareBean.create(type));
        }
        mInflater = LayoutInflater.from(AppContext.sInstance);
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_publish_share, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        vh.setData(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns null until an item is tapped, and null again after the selected item is tapped a
     * second time.
     */
    public String getType() {
        return mType;
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView img;
        PublishShareBean mBean;
        int mPosition;

        public Vh(View itemView) {
            super(itemView);
            img = (ImageView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected item clears the selection; otherwise it becomes the only selected one
                    if (mCurPosition == mPosition) {
                        mCurPosition = -1;
                        mType = null;
                        mBean.setChecked(false);
                        notifyItemChanged(mPosition);
                    } else {
                        // Unchecks the old item before checking the new one, so at most one bean
                        // is checked; for example, with item 1 selected, tapping item 3 unchecks
                        // 1, checks 3 and sets mCurPosition to 3.
                        if (mCurPosition != -1) {
                            mList.get(mCurPosition).setChecked(false);
                            notifyItemChanged(mCurPosition);
                        }
                        mBean.setChecked(true);
                        notifyItemChanged(mPosition);
                        mType = mBean.getType();
                        mCurPosition = mPosition;
                    }
                }
            });
        }

        void setData(PublishShareBean bean, int position) {
            mBean = bean;
            // The position is stored so the click listener, set once in the constructor, acts on
            // the row this holder currently shows after recycling.
            mPosition = position;
            if (bean.isChecked()) {
                img.setImageResource(bean.getCheckedImg());
            } else {
                img.setImageResource(bean.getUnCheckedImg());
            }
        }
    }
}
