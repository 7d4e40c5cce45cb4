/*
 * Shows the current user's own video list by setting the title and placing a MyVideoFragment in
 * the R.id.replaced container. The signed-in user's uid is passed to the fragment as the "touid"
 * argument.
 */
package com.welrara.phonelive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.fragment.MyVideoFragment;

/**
 * 自己的视频列表
 */

public class MyVideoActivity extends AbsActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.my_video));

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        MyVideoFragment fragment=new MyVideoFragment();
        Bundle bundle=new Bundle();
        // The arguments are set before the transaction is committed, so the fragment has them when
        // it is created.
        bundle.putString("touid", AppConfig.getInstance().getUid());
        fragment.setArguments(bundle);
        //类似FrameLayout的加载方式
        ft.replace(R.id.replaced, fragment).commit();
    }
}
