/*
 * Opens a live room for viewing once the server confirms it. setSelectLiveBean must be called
 * before watchLive, which sends the anchor uid and stream to HttpUtil.checkLive. On code 0 with
 * data, info[0] is parsed into a new LiveBean for LiveAudienceActivity; otherwise msg is toasted.
 */
package com.welrara.phonelive.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.welrara.phonelive.activity.LiveAudienceActivity;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

/**
 * 观看直播: 先问服务器主播是否在直播, 是的话打开观众直播间
 */
public class CheckLivePresenter {

    private Context mContext;
    private LiveBean mSelectLiveBean;

    public CheckLivePresenter(Context context) {
        mContext = context;
    }

    public void setSelectLiveBean(LiveBean bean) {
        mSelectLiveBean = bean;
    }

    public void watchLive() {
        HttpUtil.checkLive(mSelectLiveBean.getUid(), mSelectLiveBean.getStream(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    Intent intent = new Intent(mContext, LiveAudienceActivity.class);
                    // The copy parsed from the server reply is passed on, not mSelectLiveBean.
                    intent.putExtra(LiveAudienceActivity.LIVE_BEAN, JSON.parseObject(info[0], LiveBean.class));
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
