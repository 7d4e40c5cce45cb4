/*
 * Supplies the pages of a ViewPager, one per title in the data list, each holding a four-column
 * grid of categories. instantiateItem picks the categories for a page by filtering the full
 * category list on a parent id fixed per position, then shows them with HomeTypeAdapter. Each page
 * view is tagged with its title so getItemPosition can find the page's new index after the title
 * list changes.
 */
package com.welrara.phonelive.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveClassifyBean;

import java.util.ArrayList;
import java.util.List;

public class HomeClassifyAdapter extends PagerAdapter {

    /**
     * Full category list shared by every page; each page filters its own subset from it.
     */
    private List<LiveClassifyBean> mClissifyList;
    /**
     * Page titles; its size sets the page count, and each entry also serves as the tag of its page
     * view.
     */
    private List<String> mDataList;

    public HomeClassifyAdapter(List<LiveClassifyBean> clissifyList,List<String> dataList) {
        this.mClissifyList = clissifyList;
        this.mDataList = dataList;
    }
    @Override
    public int getCount() {
        // A null title list yields no pages.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_classify_viewpager, container, false);
        RecyclerView mSliderRecyclerView = view.findViewById(R.id.recyclerView);
        mSliderRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 4);
        mSliderRecyclerView.setLayoutManager(layoutManager);
        // Positions 0 to 5 each keep the categories whose parent id equals the string in their
        // case, in list order; any position above 5 gets an empty grid with no adapter set.
        switch (position){
            case 0:{
                List<LiveClassifyBean> slider = new ArrayList<>();
                for (LiveClassifyBean bean : mClissifyList) {
                    if (bean.getParentid().equals("1")){
                        slider.add(bean);
                    }
                }
                HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(container.getContext(), slider);
                mSliderRecyclerView.setAdapter(sliderAdapter);
                break;
            }
            case 1:{
                List<LiveClassifyBean> slider = new ArrayList<>();
                for (LiveClassifyBean bean : mClissifyList) {
                    if (bean.getParentid().equals("2")){
                        slider.add(bean);
                    }
                }
                HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(container.getContext(), slider);
                mSliderRecyclerView.setAdapter(sliderAdapter);
                break;
            }
            case 2:{
                List<LiveClassifyBean> slider = new ArrayList<>();
                for (LiveClassifyBean bean : mClissifyList) {
                    if (bean.getParentid().equals("3")){
                        slider.add(bean);
                    }
                }
                HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(container.getContext(), slider);
                mSliderRecyclerView.setAdapter(sliderAdapter);
                break;
            }
            case 3:{
                List<LiveClassifyBean> slider = new ArrayList<>();
                for (LiveClassifyBean bean : mClissifyList) {
                    if (bean.getParentid().equals("4")){
                        slider.add(bean);
                    }
                }
                HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(container.getContext(), slider);
                mSliderRecyclerView.setAdapter(sliderAdapter);
                break;
            }
            case 4:{
                List<LiveClassifyBean> slider = new ArrayList<>();
                for (LiveClassifyBean bean : mClissifyList) {
                    if (bean.getParentid().equals("11")){
                        slider.add(bean);
                    }
                }
                HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(container.getContext(), slider);
                mSliderRecyclerView.setAdapter(sliderAdapter);
                break;
            }
            case 5:{
                List<LiveClassifyBean> slider = new ArrayList<>();
                for (LiveClassifyBean bean : mClissifyList) {
                    if (bean.getParentid().equals("46")){
                        slider.add(bean);
                    }
                }
                HomeTypeAdapter sliderAdapter = new HomeTypeAdapter(container.getContext(), slider);
                mSliderRecyclerView.setAdapter(sliderAdapter);
                break;
            }
            default:
                break;
        }
        // The title tag is what getItemPosition later looks up.
        view.setTag(mDataList.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Looks the page's tag up in the current titles. A title that is still present returns its
        // index, which may have moved; a removed title returns POSITION_NONE so the pager destroys
        // and rebuilds that page after notifyDataSetChanged. With duplicate titles, indexOf
        // returns the first match.
        View view = (View) object;
        String showName = view.getTag().toString();
        int index = mDataList.indexOf(showName);
        if (index < 0) {
            return POSITION_NONE;
        } else {
            return index;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDataList.get(position);
    }

}
