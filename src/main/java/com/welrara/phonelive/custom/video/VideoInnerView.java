/*
 * Shows one video with its author, title and like, dislike, follow, share and comment controls,
 * and plays it through a GestureVideoPlayer. The layout is built and wired in onFinishInflate, so
 * the view must be inflated from XML and have an Activity as its context. A caller sets a
 * VideoWrap, calls loadData to fill mVideoBean first from the wrap and then from the server, and
 * calls play to start the stream; onScrollOut, onPause, onResume and onDestroy drive the player
 * after that. onClick sends each tap to a private handler that passes it on to the
 * VideoClickListener. The listener's results come back through the IVideoAction setters, which
 * update the bean, the icons or the count texts.
 */
package com.welrara.phonelive.custom.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.GestureVideoPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.UserBean;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.utils.ToastUtil;

public class VideoInnerView extends FrameLayout implements View.OnClickListener, IVideoAction {

    private View mLoading;
    private VideoPlayerView mVideoView;
    private ImageView mHeadImg;
    private TextView mName;
    private ImageView mBtnAttention;
    private TextView mTitle;
    private ImageView mBtnCai;
    private ImageView mBtnZan;
    private TextView mShareNum;
    private TextView mZanNum;
    private TextView mCommentNum;
    private Context mContext;
    private VideoBean mVideoBean;
    private GestureVideoPlayer mExoPlayerManager;
    private VideoClickListener mActionListener;
    private ImageView mHeart;
    /**
     * Message 0 hides the heart, and showHeart posts it with a 2000 ms delay.
     */
    private Handler mHandler;
    /**
     * Stays true until the heart GIF has been loaded into mHeart once; after that, showing the
     * heart only changes its visibility.
     */
    private boolean mFirstShowHeart = true;
    /**
     * loadData and onScrollOut set this back to true, so the next onPlayStart hides the wrap's
     * background again.
     */
    private boolean mFirstLoad = true;
    private VideoWrap mVideoWrap;
    /**
     * Only onPause sets this, so onResume restarts playback only after a pause made through this
     * view.
     */
    private boolean mPaused;

    public VideoInnerView(Context context) {
        this(context, null);
    }

    public VideoInnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoInnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated without attaching and then added by hand. The lookups below
        // search this child, but the heart is looked up through this view's whole tree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_video_layout_2, this, false);
        addView(view);
        mVideoView = (VideoPlayerView) view.findViewById(R.id.video_view);
        mLoading = view.findViewById(R.id.loading);
        mHeadImg = (ImageView) view.findViewById(R.id.headImg);
        mName = (TextView) view.findViewById(R.id.name);
        mBtnAttention = (ImageView) view.findViewById(R.id.btn_attention);
        mTitle = (TextView) view.findViewById(R.id.title);
        mBtnCai = (ImageView) view.findViewById(R.id.btn_cai);
        mBtnZan = (ImageView) view.findViewById(R.id.btn_zan);
        mShareNum = (TextView) view.findViewById(R.id.share_num);
        mZanNum = (TextView) view.findViewById(R.id.zan_num);
        mCommentNum = (TextView) view.findViewById(R.id.comment_num);
        mHeart = (ImageView) findViewById(R.id.heart);
        mHeadImg.setOnClickListener(this);
        mBtnCai.setOnClickListener(this);
        mBtnZan.setOnClickListener(this);
        mBtnAttention.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_more).setOnClickListener(this);
        view.findViewById(R.id.btn_comment).setOnClickListener(this);
        view.findViewById(R.id.btn_comment_2).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.root_view).setOnClickListener(this);
        // The cast needs the view's context to be an Activity; any other context throws
        // ClassCastException here.
        mExoPlayerManager = new GestureVideoPlayer((Activity) mContext, mVideoView);
        mExoPlayerManager.setVideoInfoListener(new VideoInfoListener() {

            @Override
            public void onPlayStart() {
                if (mFirstLoad) {
                    mFirstLoad = false;
                    if (mVideoWrap != null) {
                        mVideoWrap.hideBg();
                    }
                }
                hideLoading();
            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onLoadingChanged() {
                showLoading();
            }

            @Override
            public void isPlaying(boolean playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
        });
        // Asks the player to loop Integer.MAX_VALUE times, so the clip keeps replaying while it is
        // shown.
        mExoPlayerManager.setLooping(Integer.MAX_VALUE);
        // Built without a Looper argument, so the handler is bound to the thread that runs
        // onFinishInflate, which is the UI thread for inflated views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mHeart.setVisibility(INVISIBLE);
                        break;
                }
            }
        };
    }

    /**
     * Must be set before loadData, which does nothing without it. It is also needed for
     * onPlayStart and onScrollOut to hide or show the background.
     */
    public void setVideoWrap(VideoWrap videoWrap) {
        mVideoWrap = videoWrap;
    }

    @Override
    public void onClick(View v) {
        // btn_comment goes to onInputClick, while btn_comment_2 goes to onCommentClick. Any id not
        // listed here is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackClick();
                break;
            case R.id.btn_share:
                onShareClick();
                break;
            case R.id.btn_attention:
                onAttentionClick();
                break;
            case R.id.headImg:
                onHeadImgClick();
                break;
            case R.id.btn_cai:
                onCaiClick();
                break;
            case R.id.btn_zan:
                onZanClick();
                break;
            case R.id.btn_comment:
                onInputClick();
                break;
            case R.id.btn_comment_2:
                onCommentClick();
                break;
            case R.id.root_view:
                onRootClick();
                break;
            case R.id.btn_more:
                onMoreClick();
                break;
        }
    }

    private void onBackClick() {
        if (mActionListener != null) {
            mActionListener.onBackClick();
        }
    }

    private void onMoreClick() {
        if (mActionListener != null) {
            mActionListener.onMoreClick(mVideoBean);
        }
    }

    /**
     * Once the bean's isstep is 1, further taps do nothing, because setCai never clears it. Like
     * the other handlers that pass the bean, this one expects mVideoBean to have been set by
     * loadData.
     */
    private void onCaiClick() {
        if (mVideoBean.getIsstep() == 1) {
            return;
        }
        if (mActionListener != null) {
            mActionListener.onCaiClick(mVideoBean);
        }
    }

    /**
     * The heart shows only while islike is "0", but the listener is told on every tap, whatever
     * the like state.
     */
    private void onZanClick() {
        if ("0".equals(mVideoBean.getIslike())) {
            showHeart();
        }
        if (mActionListener != null) {
            mActionListener.onZanClick(mVideoBean);
        }
    }

    private void onAttentionClick() {
        if (mActionListener != null) {
            mActionListener.onAttentionClick(mVideoBean);
        }
    }

    private void onCommentClick() {
        if (mActionListener != null) {
            mActionListener.onCommentClick(mVideoBean);
        }
    }

    private void onInputClick() {
        if (mActionListener != null) {
            mActionListener.onInputClick(mVideoBean);
        }
    }

    private void onShareClick() {
        if (mActionListener != null) {
            mActionListener.onShareClick(mVideoBean);
        }
    }

    /**
     * Any tap on the background shows the heart, whatever the like state, and then reports the
     * tap.
     */
    private void onRootClick() {
        showHeart();
        if (mActionListener != null) {
            mActionListener.onRootClick(mVideoBean);
        }
    }

    private void onHeadImgClick() {
        if (mActionListener != null) {
            mActionListener.onHeadImgClick(mVideoBean);
        }
    }

    @Override
    public void setActionListener(VideoClickListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Does nothing until setVideoWrap has run. It first draws the wrap's cached bean, then
     * replaces it with the server copy when the request returns code 0 with at least one entry and
     * the video is still the one shown. On any other code the server message is toasted and the
     * cached data stays.
     */
    public void loadData() {
        if (mVideoWrap != null) {
            mVideoBean = mVideoWrap.getVideoBean();
            mTitle.setText(mVideoBean.getTitle());
            UserBean userBean = mVideoBean.getUserinfo();
            ImgLoader.display(userBean.getAvatar(), mHeadImg);
            mName.setText(userBean.getUser_nicename());
            showData();
            final String videoId = mVideoBean.getId();
            HttpUtil.getVideoInfo(videoId, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0) {
                        // Comparing with the captured videoId drops a late reply. For example, if
                        // loadData has since run for video B, mVideoBean holds B, so the reply for
                        // video A is thrown away.
                        if (info.length > 0 && videoId.equals(mVideoBean.getId())) {
                            mVideoBean = JSON.parseObject(info[0], VideoBean.class);
                            showData();
                        }
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            });
            // Reset after the request is sent, so the next onPlayStart hides the wrap's background
            // again.
            mFirstLoad = true;
        }
    }


    @Override
    public void setCai() {
        mVideoBean.setIsstep(1);
        mBtnCai.setImageResource(R.mipmap.icon_video_cai_checked);
    }

    @Override
    public void setZan(String zan) {
        mVideoBean.setIslike(zan);
        if ("1".equals(zan)) {
            mBtnZan.setImageResource(R.mipmap.icon_video_zan_checked);
        } else {
            mBtnZan.setImageResource(R.mipmap.icon_video_zan_unchecked);
        }
    }

    @Override
    public void setAttention() {
        mVideoBean.setIsattent("1");
        if (mBtnAttention.getVisibility() == VISIBLE) {
            mBtnAttention.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setShareNum(String num) {
        mShareNum.setText(num);
    }

    @Override
    public void setZanNum(String num) {
        mZanNum.setText(num);
    }

    @Override
    public void setCommentNum(String num) {
        mCommentNum.setText(num);
    }

    /**
     * Redraws every control from mVideoBean. loadData calls it for the cached bean and again for
     * the server copy.
     */
    private void showData() {
        if (mVideoBean.getIsstep() == 1) {
            mBtnCai.setImageResource(R.mipmap.icon_video_cai_checked);
        } else {
            mBtnCai.setImageResource(R.mipmap.icon_video_cai_unchecked);
        }
        if ("1".equals(mVideoBean.getIslike())) {
            mBtnZan.setImageResource(R.mipmap.icon_video_zan_checked);
        } else {
            mBtnZan.setImageResource(R.mipmap.icon_video_zan_unchecked);
        }
        // The follow button is hidden for the user's own videos, where the uid matches AppConfig's
        // uid, and for authors already followed. getUid must not return null here.
        if (mVideoBean.getUid().equals(AppConfig.getInstance().getUid()) || "1".equals(mVideoBean.getIsattent())) {
            if (mBtnAttention.getVisibility() == VISIBLE) {
                mBtnAttention.setVisibility(INVISIBLE);
            }
        } else {
            if (mBtnAttention.getVisibility() != VISIBLE) {
                mBtnAttention.setVisibility(VISIBLE);
            }
        }
        mZanNum.setText(mVideoBean.getLikes());
        mCommentNum.setText(mVideoBean.getComments());
        mShareNum.setText(mVideoBean.getShares());
    }

    /**
     * Does nothing until loadData has set mVideoBean; otherwise it starts the stream from the
     * bean's href.
     */
    public void play() {
        if (mExoPlayerManager != null && mVideoBean != null) {
            mExoPlayerManager.setPlayUri(mVideoBean.getHref());
        }
    }

    @Override
    public void showHeart() {
        // While the heart is visible, further calls are ignored, so only one hide message is
        // pending per show; 2000 ms later, message 0 hides the heart.
        if (mHeart.getVisibility() == INVISIBLE) {
            mHeart.setVisibility(VISIBLE);
            if (mFirstShowHeart) {
                ImgLoader.displayGif(R.mipmap.video_heart, mHeart);
                mFirstShowHeart = false;
            }
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private void showLoading() {
        if (mLoading.getVisibility() != VISIBLE) {
            mLoading.setVisibility(VISIBLE);
        }
    }

    private void hideLoading() {
        if (mLoading.getVisibility() == VISIBLE) {
            mLoading.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        mPaused = true;
        if (mExoPlayerManager != null) {
            mExoPlayerManager.setStartOrPause(false);
        }
    }

    @Override
    public void onResume() {
        // Example: onPause followed by onResume restarts playback, but onResume on its own, or a
        // second onResume, does nothing.
        if (mPaused) {
            mPaused = false;
            if (mExoPlayerManager != null) {
                mExoPlayerManager.setStartOrPause(true);
            }
        }
    }

    public void onScrollOut() {
        // Rewinding to 0 makes the next play start from the beginning. Showing the wrap's
        // background covers the view until onPlayStart fires again.
        mFirstLoad = true;
        if (mVideoWrap != null) {
            mVideoWrap.showBg();
        }
        if (mExoPlayerManager != null) {
            mExoPlayerManager.onPause();
            mExoPlayerManager.setPosition(0L);
        }
    }

    @Override
    public void onDestroy() {
        // The player goes through its back-press path before onDestroy. Removing the pending
        // messages stops a delayed hide from running after destroy.
        if (mExoPlayerManager != null) {
            mExoPlayerManager.onBackPressed();
            mExoPlayerManager.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
