/*
 * Base fragment: onCreateView stores the activity as mContext, inflates the subclass's getLayoutId
 * layout into mRootView without attaching it to the container, then calls main, so main can use
 * both fields.
 */
package com.welrara.phonelive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类: 加载 getLayoutId() 的布局到 mRootView 后调用 main()
 */
public abstract class AbsFragment extends Fragment {

    protected Context mContext;
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // main runs before the view is handed back to the framework, so mRootView is set but not
        // yet attached.
        main();
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void main();
}
