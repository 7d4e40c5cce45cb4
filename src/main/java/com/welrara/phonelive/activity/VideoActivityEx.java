/*
 * Shows a vertically swiped pager of videos, starting from the list and position passed in the
 * launching intent, and acts as the click listener for every page. Like, dislike and follow taps
 * go to HttpUtil, and the server's reply is written into the adapter's current video layout
 * through IVideoAction. Comment, input and share taps open dialog fragments that carry the tapped
 * VideoBean. A global layout listener compares the visible window height with the first height it
 * saw to tell the open comment fragment when the soft keyboard shows or hides. Back runs onEnd,
 * which tears down the pages, drops the adapter and removes that listener before the activity
 * finishes.
 */
package com.welrara.phonelive.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.jpush.im.android.api.model.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.adapter.VideoPagerAdapterEx;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.custom.VerticalViewPager;
import com.welrara.phonelive.custom.video.IVideoAction;
import com.welrara.phonelive.custom.video.VideoClickListener;
import com.welrara.phonelive.event.EMChatExitEvent;
import com.welrara.phonelive.fragment.CommentFragment;
import com.welrara.phonelive.fragment.CommentInputDialog;
import com.welrara.phonelive.fragment.VideoShareFragment;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.im.JIM;
import com.welrara.phonelive.interfaces.CommonCallback;
import com.welrara.phonelive.utils.DateUtil;
import com.welrara.phonelive.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoActivityEx extends AbsActivity implements VideoClickListener {

    /**
     * Intent extra keys read in main(): the index to open on and the parcelable VideoBean list.
     */
    public static final String CUR_POSITION = "cur_position";
    public static final String VIDEO_LIST = "list";

    private VerticalViewPager mViewPager;
    private VideoPagerAdapterEx mAdapter;
    private int mCurPosition;
    private List<VideoBean> mVideoList;
    /**
     * The most recently shown comment fragment, replaced on each showCommentDialog call; the
     * layout listener forwards keyboard changes only to this one.
     */
    private CommentFragment mCommentFragment;
    private View mRoot;
    private AudioManager mAudioManager;
    /**
     * Height of the visible window frame from the first layout pass, kept as the no-keyboard
     * baseline; 0 means it has not been measured yet.
     */
    private int mScreenHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前页面窗口的显示范围
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Only the first measurement sets the baseline; later passes compare against it.
            if (mScreenHeight == 0) {
                mScreenHeight = r.height();
            }
            int visibleHeight = r.height();
            // Any height other than the baseline counts as the keyboard being open. For example,
            // with a baseline of 1920 a frame of 1100 passes 1100 to onSoftInputShow, and a return
            // to 1920 calls onSoftInputHide.
            if (visibleHeight == mScreenHeight) {
                if (mCommentFragment != null) {
                    mCommentFragment.onSoftInputHide();
                }
            } else {
                if (mCommentFragment != null) {
                    mCommentFragment.onSoftInputShow(visibleHeight);
                }
            }
        }
    };
    private JIM mIM;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_ex;
    }

    @Override
    protected void main() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        Intent intent = getIntent();
        mCurPosition = intent.getIntExtra(CUR_POSITION, 0);
        mVideoList = intent.getParcelableArrayListExtra(VIDEO_LIST);
        mRoot = findViewById(R.id.root);
        mViewPager = (VerticalViewPager) findViewById(R.id.viewPager);
        // With one video there is nothing to swipe to, so the overscroll glow is turned off.
        if (mVideoList.size() == 1) {
            mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The activity is the adapter's action listener, so every page's clicks arrive at the
        // callbacks below.
        mAdapter = new VideoPagerAdapterEx(mContext, mVideoList);
        mAdapter.setActionListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurPosition);
        mIM = new JIM();
        // Registered last, after the views exist; onEnd removes it again.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mAdapter is null once onEnd has run, so these lifecycle forwards then do nothing.
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // After a back press onEnd has already destroyed the adapter and set it to null, so it is
        // not destroyed a second time here.
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onMoreClick(VideoBean bean) {
        showSharePopWindow(bean);
    }

    @Override
    public void onCaiClick(VideoBean bean) {
        HttpUtil.setVideoStep(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The reply must have code 0 and at least one info entry; info[0] is JSON whose
                // "isstep" value must be 1 before the layout is marked. The toast shows the server
                // message in every case.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    int step = obj.getIntValue("isstep");
                    if (step == 1) {
                        if (mAdapter != null) {
                            // The update goes to whichever page is current when the response
                            // arrives, and is skipped if onEnd has already cleared the adapter.
                            mAdapter.getCurVideoLayout().setCai();
                        }
                    }
                }
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public void onZanClick(VideoBean bean) {
        zan(bean);
    }

    @Override
    public void onAttentionClick(VideoBean bean) {
        HttpUtil.setVideoAttention(bean.getId(), new CommonCallback<Integer>() {
            @Override
            public void callback(Integer isAttention) {
                // Only a value of 1 marks the layout as followed; any other value leaves the page
                // unchanged.
                if (isAttention == 1) {
                    if (mAdapter != null) {
                        mAdapter.getCurVideoLayout().setAttention();
                    }
                }
            }
        });
    }

    @Override
    public void onCommentClick(VideoBean bean) {
        showCommentDialog(bean);
    }

    @Override
    public void onInputClick(VideoBean bean) {
        showInputDialog(bean);
    }

    @Override
    public void onShareClick(VideoBean bean) {
        showSharePopWindow(bean);
    }

    @Override
    public void onRootClick(VideoBean bean) {
        // A tap on the video surface only likes a video whose islike is "0"; it never unlikes one.
        if ("0".equals(bean.getIslike())) {
            zan(bean);
        }
    }

    @Override
    public void onHeadImgClick(VideoBean bean) {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        intent.putExtra("touid", bean.getUid());
        mContext.startActivity(intent);
    }

    /**
     * 更新分享数
     */
    public void setShareNum(String shareNum) {
        // Updates only the page now on screen; does nothing after onEnd has set the adapter to
        // null.
        if (mAdapter != null) {
            mAdapter.getCurVideoLayout().setShareNum(shareNum);
        }
    }

    /**
     * 更新评论数量
     */
    public void setCommentNum(String commentNum) {
        if (mAdapter != null) {
            mAdapter.getCurVideoLayout().setCommentNum(commentNum);
        }
    }

    /**
     * Sends the like request and, on code 0 with a non-empty info array, copies the server's
     * "likes" count and "islike" flag from info[0] onto the current layout. The toast is shown
     * only when the returned flag is "1".
     */
    public void zan(VideoBean bean) {
        HttpUtil.setLike(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    if (mAdapter != null) {
                        IVideoAction video = mAdapter.getCurVideoLayout();
                        video.setZanNum(obj.getString("likes"));
                        String islike = obj.getString("islike");
                        video.setZan(islike);
                        if ("1".equals(islike)) {
                            ToastUtil.show(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * A new dialog is built on every call, so its "bean" argument is the video on screen.
     */
    private void showInputDialog(VideoBean bean) {
        CommentInputDialog dialog = new CommentInputDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", bean);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "CommentDialogFragment");
    }

    private void showCommentDialog(VideoBean bean) {
        // Stored in the field so the global layout listener can report keyboard height to this
        // fragment.
        mCommentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", bean);
        mCommentFragment.setArguments(bundle);
        mCommentFragment.show(getSupportFragmentManager(), "CommentFragment");
    }

    private void showSharePopWindow(VideoBean bean) {
        VideoShareFragment f = new VideoShareFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", bean);
        f.setArguments(bundle);
        f.show(getSupportFragmentManager(), "VideoShareFragment");
    }

    /**
     * 销毁
     */

    private void onEnd() {
        // Every child of the pager is cast to IVideoAction, so each page view must implement it;
        // each is destroyed and unhooked from this activity.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            IVideoAction layout = (IVideoAction) mViewPager.getChildAt(i);
            layout.onDestroy();
            layout.setActionListener(null);
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter.setActionListener(null);
            // Clearing the field makes the null checks in the HTTP callbacks and lifecycle methods
            // skip any later UI updates.
            mAdapter = null;
        }
        mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
    }


    @Override
    public void onBackPressed() {
        // Pages and the layout listener are released before the superclass finishes the activity.
        onEnd();
        super.onBackPressed();
    }

    public void sendEMMessage(String msg, String touid) {
        Log.e("sendEMMessage", "sendEMMessage:----------->" + " " + msg + "----->" + touid);
        // Sends only when IM is logged in and the target uid differs from the current user's uid.
        // The sent message's time is formatted with DateUtil and posted on the EventBus as an
        // EMChatExitEvent.
        if (AppConfig.getInstance().isIMLogined() && !touid.equals(AppConfig.getInstance().getUid())) {
            Message message = mIM.sendMessage(touid, msg);
            String time = DateUtil.getDateString(mIM.getMessageTime(message));
            EMChatExitEvent event = new EMChatExitEvent(msg, time, touid, -1);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Volume keys adjust the music stream with the system volume UI and are consumed by
        // returning true; every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
