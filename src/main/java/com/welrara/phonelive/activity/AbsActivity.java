/*
 * Gives every screen a fixed start-up order: the layout from getLayoutId is set before main runs,
 * so main can look up views at once, and mContext already refers to this Activity.
 */
package com.welrara.phonelive.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.welrara.phonelive.R;

/**
 * 基类: 加载 getLayoutId() 的布局后调用 main(); setTitle 写到布局里的标题栏
 */
public abstract class AbsActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        main();
    }

    protected abstract int getLayoutId();

    protected abstract void main();

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.title);
        // Layouts without a title view keep only the window title.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
