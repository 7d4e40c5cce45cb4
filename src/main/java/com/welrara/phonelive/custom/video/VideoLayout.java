/*
 * Shows one short video at a time as a full-screen page, with the player, a cover image, author
 * info, like/dislike/follow buttons and counters, reusing the same views when the video changes.
 * The host binds a video with loadData, starts it with play, and receives every tap through the
 * VideoClickListener, which gets the current VideoBean. It then reports results back through
 * setCai, setZan, setAttention and the count setters. The player's callbacks hide the cover on the
 * first start after each load and toggle the loading indicator. onPause/onResume, onScrollOut and
 * onDestroy follow the page's lifecycle, and the Activity context is needed by the player.
 */
package com.welrara.phonelive.custom.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * 视频播放界面，切换视频时不销毁这个View，仅仅切换显示的数据
 */

public class VideoLayout extends FrameLayout implements View.OnClickListener, IVideoAction {

    private Context mContext;
    /**
     * True from loadData or onScrollOut until the next onPlayStart, so the cover is hidden only
     * once per load.
     */
    private boolean mFirstLoad = true;//首次开始播放时隐藏封面
    private GestureVideoPlayer mExoPlayerManager;
    private View mLoading;
    private ImageView mBg;
    private ImageView mHeadImg;
    private ImageView mBtnAttention;
    private TextView mName;
    private TextView mTitle;
    private ImageView mBtnCai;
    private ImageView mBtnZan;
    private TextView mShareNum;
    private TextView mZanNum;
    private TextView mCommentNum;
    private VideoPlayerView mVideoView;
    private ImageView mHeart;
    /**
     * Receives message 0, posted by showHeart with a 2000 ms delay, to hide the heart again.
     */
    private Handler mHandler;
    /**
     * Set only by onPause, so onResume restarts playback only if this view paused it.
     */
    private boolean mPaused;
    private VideoClickListener mActionListener;
    /**
     * Starts as the list item passed to loadData and may be replaced by the server's copy with the
     * same id; the set* methods update it in place.
     */
    private VideoBean mVideoBean;
    /**
     * The heart GIF is loaded into mHeart on the first showHeart only; later shows just toggle
     * visibility.
     */
    private boolean mFirstShowHeart = true;

    public VideoLayout(Context context) {
        this(context, null);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without attaching and then added, so the layout becomes a single child of this
        // FrameLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_video_layout, this, false);
        addView(view);
        mVideoView = (VideoPlayerView) view.findViewById(R.id.video_view);
        mLoading = view.findViewById(R.id.loading);
        mBg = (ImageView) view.findViewById(R.id.bg);
        mHeadImg = (ImageView) view.findViewById(R.id.headImg);
        mName = (TextView) view.findViewById(R.id.name);
        mBtnAttention = (ImageView) view.findViewById(R.id.btn_attention);
        mTitle = (TextView) view.findViewById(R.id.title);
        mBtnCai = (ImageView) view.findViewById(R.id.btn_cai);
        mBtnZan = (ImageView) view.findViewById(R.id.btn_zan);
        mShareNum = (TextView) view.findViewById(R.id.share_num);
        mZanNum = (TextView) view.findViewById(R.id.zan_num);
        mCommentNum = (TextView) view.findViewById(R.id.comment_num);
        // Looked up on this view rather than on the inflated child; it works because the child has
        // already been added.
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
        // The context must be an Activity, or this cast throws ClassCastException.
        mExoPlayerManager = new GestureVideoPlayer(((Activity) mContext), mVideoView);
        mExoPlayerManager.setVideoInfoListener(new VideoInfoListener() {
            @Override
            public void onPlayStart() {
                // A new load or scroll-out sets mFirstLoad again, so the cover stays up until real
                // frames start. Later starts only hide the loading view.
                if (mFirstLoad) {
                    mFirstLoad = false;
                    if (mBg.getVisibility() == VISIBLE) {
                        mBg.setVisibility(INVISIBLE);
                    }
                }
                hideLoading();
            }

            @Override
            public void onLoadingChanged() {
                // Any loading change shows the indicator; only the next onPlayStart hides it.
                showLoading();
            }

            @Override
            public void isPlaying(boolean isPlaying) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }
        });
        // Passes the largest int as the loop count, so the clip keeps repeating while the page is
        // shown.
        mExoPlayerManager.setLooping(Integer.MAX_VALUE);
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

    @Override
    public void onClick(View v) {
        // btn_comment opens input and btn_comment_2 opens the comment list. A tap on the empty
        // root both shows the heart and is forwarded.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackClick();
                break;
            case R.id.btn_more:
                onMoreClick();
                break;
            case R.id.btn_cai:
                onCaiClick();
                break;
            case R.id.btn_zan:
                onZanClick();
                break;
            case R.id.btn_attention:
                onAttentionClick();
                break;
            case R.id.btn_comment:
                onInputClick();
                break;
            case R.id.btn_comment_2:
                onCommentClick();
                break;
            case R.id.btn_share:
                onShareClick();
                break;
            case R.id.root_view:
                onRootClick();
                break;
            case R.id.headImg:
                onHeadImgClick();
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

    private void onCaiClick() {
        // mVideoBean must already be set by loadData, because these handlers read it without a
        // null check.
        if (mVideoBean.getIsstep() != 1) {//还没点踩的时候才能执行点踩
            if (mActionListener != null) {
                mActionListener.onCaiClick(mVideoBean);
            }
        }
    }

    private void onZanClick() {
        if ("0".equals(mVideoBean.getIslike())) {//点赞是0的时候显示小爱心动画
            // The listener is called whatever the like state is; whether the like is added or
            // removed is left to it.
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

    private void onRootClick() {
        // Every root tap tries the heart; showHeart ignores taps while it is still visible.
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
    public void setActionListener(VideoClickListener listener) {
        mActionListener = listener;
    }

    /**
     * Call on the UI thread after inflation. It shows the list data at once, reloads the cover and
     * asks the server for fresh video info.
     */
    public void loadData(VideoBean bean) {
        mVideoBean = bean;
        // The cover must be visible before the fetch, because the thumbnail callback keeps the
        // bitmap only while it is visible.
        if (mBg.getVisibility() != VISIBLE) {
            mBg.setVisibility(VISIBLE);
        }
        // The thumbnail arrives asynchronously; if the cover was hidden, onDestroy nulled mBg or
        // another video was loaded by then, the bitmap is recycled instead of shown.
        ImgLoader.displayBitmap(bean.getThumb(), new ImgLoader.BitmapCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                // Compares ids, not objects, so the thumbnail is still kept after the server copy
                // has replaced mVideoBean for the same video.
                if (mBg != null && mBg.getVisibility() == VISIBLE && bean.getId().equals(mVideoBean.getId())) {
                    mBg.setImageBitmap(bitmap);
                } else {
                    bitmap.recycle();
                }
            }
        });
        mTitle.setText(bean.getTitle());
        UserBean u = bean.getUserinfo();
        ImgLoader.display(u.getAvatar(), mHeadImg);
        mName.setText(u.getUser_nicename());
        showData();
        // The list bean is shown at once, then replaced by the fresh copy from the server; a reply
        // for an earlier video, when the user switched before it returned, is dropped.
        HttpUtil.getVideoInfo(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // An empty info array leaves the list data on screen.
                    if (info.length > 0 && bean.getId().equals(mVideoBean.getId())) {
                        mVideoBean = JSON.parseObject(info[0], VideoBean.class);
                        showData();
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
        // Reset here so the next onPlayStart hides the cover that was just shown.
        mFirstLoad = true;
    }


    /**
     * 点踩
     */
    @Override
    public void setCai() {
        // Storing 1 makes later dislike taps a no-op in onCaiClick, and keeps the checked icon if
        // showData runs again.
        mVideoBean.setIsstep(1);
        mBtnCai.setImageResource(R.mipmap.icon_video_cai_checked);
    }

    /**
     * 点赞
     */
    @Override
    public void setZan(String zan) {
        // Only "1" counts as liked; any other value shows the unchecked icon and lets the next
        // like tap show the heart.
        mVideoBean.setIslike(zan);
        if ("1".equals(zan)) {
            mBtnZan.setImageResource(R.mipmap.icon_video_zan_checked);
        } else {
            mBtnZan.setImageResource(R.mipmap.icon_video_zan_unchecked);
        }
    }

    /**
     * 关注
     */
    @Override
    public void setAttention() {
        // Stored so that a later showData, such as after the server reply, keeps the follow button
        // hidden.
        mVideoBean.setIsattent("1");
        if (mBtnAttention.getVisibility() == VISIBLE) {
            mBtnAttention.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setShareNum(String num) {
        // Only the label changes, not mVideoBean, so a later showData puts the bean's count back.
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
     * Redraws the buttons and counters from mVideoBean; it runs for the list bean and again for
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
        // The follow button is hidden for the signed-in user's own videos and for authors already
        // followed ("1").
        if (mVideoBean.getUid().equals(AppConfig.getInstance().getUid())
                || "1".equals(mVideoBean.getIsattent())) {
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

    public void play() {
        // Does nothing until loadData has set a bean; otherwise it hands the video's href to the
        // player.
        if (mExoPlayerManager != null && mVideoBean != null) {
            mExoPlayerManager.setPlayUri(mVideoBean.getHref());
        }
    }

    @Override
    public void showHeart() {
        // For example, a tap at 0 s shows the heart, a tap at 1 s is ignored, and the message
        // hides it at 2 s. Only one hide message is ever pending.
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
        // A resume without an earlier onPause leaves the player alone.
        if (mPaused) {
            mPaused = false;
            if (mExoPlayerManager != null) {
                mExoPlayerManager.setStartOrPause(true);
            }
        }
    }

    /**
     * 视频滚动出去时，显示封面并停止播放
     */
    public void onScrollOut() {
        // Resets the cover state so the next visit shows the thumbnail until playback starts
        // again.
        mFirstLoad = true;
        if (mBg.getVisibility() != VISIBLE) {
            mBg.setVisibility(VISIBLE);
        }
        if (mExoPlayerManager != null) {
            // Pauses and rewinds to 0, so the video restarts from the beginning when the page
            // returns.
            mExoPlayerManager.onPause();
            mExoPlayerManager.setPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        if (mExoPlayerManager != null) {
            // The player's back handling runs before its destroy, in that order.
            mExoPlayerManager.onBackPressed();
            mExoPlayerManager.onDestroy();
        }
        if (mHandler != null) {
            // Drops a pending heart-hide message; after this, showHeart must not be called because
            // mHandler is null.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // With mBg null, any thumbnail that arrives later is recycled instead of shown.
        mBg = null;
    }
}
