/*
 * Lets the user pick a live-stream category from a two-level menu and returns the pick to the
 * caller. HttpUtil.getLivecate delivers every category as one flat array of JSON strings, which is
 * parsed into menuEntityList. Entries whose parentid is "0" fill the left list. Tapping a left
 * entry refills the right list with the entries whose parentid equals that entry's id. Tapping a
 * right entry hands its name and id back through setResult and closes the screen. The right-hand
 * click listener is attached before the data arrives, so until then twoList is empty and nothing
 * can be tapped.
 */
package com.welrara.phonelive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrara.phonelive.R;
import com.welrara.phonelive.adapter.FirstMenuAdapter;
import com.welrara.phonelive.adapter.SecondMenuAdapter;
import com.welrara.phonelive.bean.LiveMenuBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播分类选择界面  只有两层
 */

public class LiveKindsChooseActivity extends AbsActivity {

    private ListView firstMenuList;
    private ListView secondMenuList;
    private SecondMenuAdapter secondMenuAdapter;
    /**
     * Top-level categories, built only inside the request callback; null until the data arrives.
     */
    private List<LiveMenuBean.KindsMenuEntity> oneList;
    /**
     * The same list object that secondMenuAdapter displays, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<LiveMenuBean.KindsMenuEntity> twoList;
    private FirstMenuAdapter firstMenuAdapter;
    /**
     * Every category from the server, at both levels; twoData filters it again on each left-list
     * tap.
     */
    private List<LiveMenuBean.KindsMenuEntity> menuEntityList;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_live_kinds;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.choose_kind));
        firstMenuList = (ListView) findViewById(R.id.classify_firslist);
        secondMenuList = (ListView) findViewById(R.id.classify_secondlist);

        initData();
    }

    private void initData() {
        twoList = new ArrayList<>();
        secondMenuAdapter = new SecondMenuAdapter(this, twoList);
        secondMenuList.setAdapter(secondMenuAdapter);
        secondMenuAdapter.notifyDataSetChanged();

        //绑定二级item的监听
        secondMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //把用户选择的分类作为结果返回
                Intent intent = new Intent(LiveKindsChooseActivity.this, LiveReadyActivity.class);
                // The caller reads the choice from the extras "res_name" and "res_id" together
                // with result code 1.
                intent.putExtra("res_name",twoList.get(position).getName());
                intent.putExtra("res_id",twoList.get(position).getId());

                Bundle b=intent.getExtras();
                String str=b.getString("res_name");
                TextView live_kind=(TextView)findViewById(R.id.live_kind);
                live_kind.setText(str);
                setResult(1,intent);
                finish();

            }
        });


        HttpUtil.getLivecate(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                menuEntityList = new ArrayList<>();
                for (int i = 0; i < info.length; i++) {
                    // Each array element is a separate JSON object parsed into one entity; an
                    // empty array leaves both lists empty.
                    LiveMenuBean.KindsMenuEntity menuEntity = JSON.parseObject(info[i], LiveMenuBean.KindsMenuEntity.class);
                    menuEntityList.add(menuEntity);
                }

                //解析数据
                oneList = new ArrayList<>();
                for (LiveMenuBean.KindsMenuEntity one : menuEntityList) {
                    // Every entry must carry a parentid; a null one throws here and stops the rest
                    // of the callback.
                    if (one.getParentid().equals("0")) {
                        oneList.add(one);
                    }
                }

                firstMenuAdapter = new FirstMenuAdapter(LiveKindsChooseActivity.this, oneList);
                // Highlight index 0 to match the sub-list loaded just below, so the two sides
                // agree on first display.
                firstMenuAdapter.setSelectItem(0);//默认选中第一项
                firstMenuList.setAdapter(firstMenuAdapter);
                firstMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                secondMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // With no top-level entries the right list stays empty, and the left click
                // listener has nothing to select.
                if (oneList.size() > 0) {
                    twoData(oneList.get(0).getId());  //默认刷新第一页数据
                }

                firstMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        firstMenuAdapter.setSelectItem(position);
                        firstMenuAdapter.notifyDataSetChanged();
                        LiveMenuBean.KindsMenuEntity menu = oneList.get(position);
                        twoData(menu.getId());
                    }
                });
            }
        });
    }

    /**
     * Collects the children of one top-level id; for example, id "3" gathers every entry whose
     * parentid is "3". An id with no children leaves the right list empty.
     */
    private void twoData(String id) {
        twoList.clear();
        for (LiveMenuBean.KindsMenuEntity two : menuEntityList) {
            if (two.getParentid().equals(id)) {
                twoList.add(two);
            }
        }
        // Reattaches the same adapter over the refilled twoList so the view redraws the new
        // children.
        secondMenuList.setAdapter(secondMenuAdapter);
        secondMenuAdapter.notifyDataSetChanged();
    }
}
