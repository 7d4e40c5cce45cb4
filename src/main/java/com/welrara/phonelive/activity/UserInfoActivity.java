/*
 * Shows one user's videos by hosting a MyVideoFragment in R.id.replaced, reusing the
 * activity_my_video layout. The "touid" string extra this activity was started with is passed on
 * to the fragment as its "touid" argument.
 */
package com.welrara.phonelive.activity;

import android.os.Bundle;

import com.welrara.phonelive.R;
import com.welrara.phonelive.fragment.MyVideoFragment;

/**
 * 某个用户(extra "touid")的视频列表
 */
public class UserInfoActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.user_video));
        MyVideoFragment fragment = new MyVideoFragment();
        Bundle bundle = new Bundle();
        // If the intent has no such extra, getStringExtra returns null and null is stored under
        // the key.
        bundle.putString("touid", getIntent().getStringExtra("touid"));
        fragment.setArguments(bundle);
        // replace rather than add, so the container holds only this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.replaced, fragment).commit();
    }
}
