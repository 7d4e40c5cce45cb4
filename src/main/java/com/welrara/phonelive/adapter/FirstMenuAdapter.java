/*
 * Reuses SecondMenuAdapter's text rows for top-level categories and colors the background of each
 * row: the row chosen by setSelectItem gets kind_selected and every other row gets kind_normal.
 */
package com.welrara.phonelive.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveMenuBean;

import java.util.List;

/**
 * 一级分类: 同二级分类的列表, 选中的一项高亮
 */
public class FirstMenuAdapter extends SecondMenuAdapter {

    /**
     * Defaults to 0, so the first row shows as selected until something calls setSelectItem.
     */
    private int mSelectItem;

    public FirstMenuAdapter(Context context, List<LiveMenuBean.KindsMenuEntity> list) {
        super(context, list);
    }

    /**
     * Only stores the index. Rows already on screen keep their old colors until getView runs
     * again, for example after notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Both branches set a background, so a recycled convertView never carries the highlight
        // from its previous position.
        view.setBackgroundResource(position == mSelectItem ? R.color.kind_selected : R.color.kind_normal);
        return view;
    }
}
