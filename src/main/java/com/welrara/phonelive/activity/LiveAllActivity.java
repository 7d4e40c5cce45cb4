/*
 * Reuses the category grid for every live room: the request needs no category id, and the title
 * set by super.main is replaced.
 */
package com.welrara.phonelive.activity;

import com.welrara.phonelive.R;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;

/**
 * 全部直播间
 */
public class LiveAllActivity extends LOLActivity {

    @Override
    protected void main() {
        super.main();
        setTitle(getString(R.string.all_live));
    }

    @Override
    protected void getLiveList(HttpCallback callback) {
        HttpUtil.getAllLive(callback);
    }
}
