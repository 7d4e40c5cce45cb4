/*
 * Shows a wait panel with a user's avatar, name and a countdown from ten, and runs a
 * caller-supplied action when the countdown ends or the refuse button is tapped. setData adds the
 * inflated panel to the parent and starts a handler loop that reposts itself once a second. cancel
 * stops that loop and the button animation, while hide only detaches the panel, so an owner that
 * is finished with the panel calls both.
 */
package com.welrara.phonelive.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.glide.ImgLoader;

public class OneViewHolder {
    private Context mContext;
    private ViewGroup mParent;
    private Handler mHandler;
    private View mView;
    private ImageView mHead;
    private TextView mName;
    private TextView mCountDown;
    private View mBtnRefuse;
    private int mCount;
    private Runnable mComplete;

    public OneViewHolder(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_1v1_wait, parent, false);
        mHead = mView.findViewById(R.id.uhead);
        mName = mView.findViewById(R.id.uname);
        mCountDown = mView.findViewById(R.id.countDown);
        mBtnRefuse = mView.findViewById(R.id.btn_refuse);
        // The no-argument Handler binds to the constructing thread's Looper. Each tick decrements
        // mCount and posts the next one; at zero it runs mComplete and stops posting. Example:
        // starting from 10, the text reads 9 after one second, 0 after ten, and mComplete runs on
        // the eleventh tick.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mCount > 0) {
                    mCount--;
                    mCountDown.setText(String.valueOf(mCount));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    if (mComplete != null) {
                        mComplete.run();
                    }
                }
            }
        };
    }


    public void setData(LiveBean liveBean, Runnable onComplete, final Runnable onClick) {
        ImgLoader.display(liveBean.getAvatar(), mHead);
        mName.setText(liveBean.getUser_nicename());
        // hide must run before setData is called again, because adding a view that already has a
        // parent throws.
        mParent.addView(mView);
        mCount = 10;
        mCountDown.setText(String.valueOf(mCount));
        mBtnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.run();
                }
            }
        });
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_1v1_refuse);
        mBtnRefuse.startAnimation(animation);
        mComplete = onComplete;
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Removing every pending tick means mComplete cannot run after this; mCount keeps its value
     * until the next setData resets it to 10.
     */
    public void cancel() {
        mBtnRefuse.clearAnimation();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    public void hide() {
        if (mParent != null) {
            mParent.removeView(mView);
        }
    }
}
