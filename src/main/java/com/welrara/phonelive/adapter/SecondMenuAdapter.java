/*
 * Adapts a list of category entries to an AdapterView. Each entry becomes one item_list_kind row
 * showing its name, and item ids are simply the positions.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveMenuBean;

import java.util.List;

/**
 * 二级分类
 */
public class SecondMenuAdapter extends BaseAdapter {

    private Context mContext;
    private List<LiveMenuBean.KindsMenuEntity> mList;

    public SecondMenuAdapter(Context context, List<LiveMenuBean.KindsMenuEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the same id can point to a different entry once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and inflates a row otherwise. Either way the row's
        // root view must be a TextView, or the cast throws.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_list_kind, parent, false));
        view.setText(mList.get(position).getName());
        return view;
    }
}
