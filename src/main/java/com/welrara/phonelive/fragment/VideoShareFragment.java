/*
 * Bottom dialog that shares a video's title and link through the system chooser, then asks the
 * server to add one share. Every click dismisses the dialog; only the share button shares first.
 * The new shares count returned by the server goes to VideoActivity.setShareCount or
 * VideoActivityEx.setShareNum.
 */
package com.welrara.phonelive.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.VideoActivity;
import com.welrara.phonelive.activity.VideoActivityEx;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

/**
 * 分享参数 "bean" 的视频的链接, 分享数加一后更新页面上的分享数
 */
public class VideoShareFragment extends DialogFragment implements View.OnClickListener {

    private VideoBean mVideoBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_share, container, false);
        mVideoBean = getArguments().getParcelable("bean");
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            share();
        }
        // Runs after share, so share still reads getActivity while the fragment is attached.
        dismiss();
    }

    private void share() {
        // Kept in a local because the callback runs after dismiss, when the fragment is no longer
        // attached to the activity.
        final Activity activity = getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the title, a space, then the href.
        intent.putExtra(Intent.EXTRA_TEXT, mVideoBean.getTitle() + " " + mVideoBean.getHref());
        activity.startActivity(Intent.createChooser(intent, getString(R.string.share)));
        // The request goes out as soon as the chooser opens, so the count rises whether or not the
        // user completes a share.
        HttpUtil.addShare(mVideoBean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    String shares = JSON.parseObject(info[0]).getString("shares");
                    if (activity instanceof VideoActivity) {
                        ((VideoActivity) activity).setShareCount(shares);
                    } else if (activity instanceof VideoActivityEx) {
                        ((VideoActivityEx) activity).setShareNum(shares);
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
