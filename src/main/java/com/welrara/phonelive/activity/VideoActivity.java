/*
 * Plays one short video passed in through the intent and overlays author info plus like, dislike,
 * follow, comment and share controls on a player fragment. main() runs a fixed sequence. It reads
 * the VideoBean, binds views, wires listeners, and fills the screen from the bean before asking
 * the server for fresh counts. Only then does it start the player with the URL that initRoomInfo
 * stored. Server replies update the shared mIsLike flag and videoBean, which both the like button
 * and a tap on the root read. Closing clears pending handler messages and the layout listener
 * before finishing.
 */
package com.welrara.phonelive.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.UserBean;
import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.event.EMChatExitEvent;
import com.welrara.phonelive.fragment.CommentFragment;
import com.welrara.phonelive.fragment.CommentInputDialog;
import com.welrara.phonelive.fragment.VideoPlayerFragment;
import com.welrara.phonelive.fragment.VideoShareFragment;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.im.JIM;
import com.welrara.phonelive.interfaces.CommonCallback;
import com.welrara.phonelive.utils.DateUtil;
import com.welrara.phonelive.utils.ToastUtil;
import com.welrara.phonelive.utils.WordUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with the player fragment as its OnPlayListener, so the fragment reports the first
 * rendered frame and loading changes back here.
 */
public class VideoActivity extends AbsActivity implements View.OnClickListener, VideoPlayerFragment.OnPlayListener {

    private RelativeLayout mRlVideoRoot;
    private ImageView mIvVideoLookLoadingBg;
    private ImageView mIvVideoClose;
    private ImageView mBtnCai;
    private ImageView mIvVideoMore;
    private ImageView mIvVideoShare;
    private ImageView mIvVideoLaud;
    private ImageView mIvVideoComment;
    private ImageView mIvVideoLaudgif;//点赞gif
    private ImageView mIvVideoEmceeHead;
    private TextView mTvName;
    private ImageView mTvAttention;
    private TextView mBtnComment;
    private TextView mShareNums;
    private TextView mTvVideoLaudnum;//点赞
    private TextView mTvVideoCommrntnum;//评论
    /**
     * Author's profile, taken from the bean in initData and used for the displayed name.
     */
    UserBean mEmceeInfo;
    private VideoBean videoBean;


    private Dialog mLoadingDialog;
    /**
     * Like state from the server: -1 until a reply arrives, then 1 for liked and any other value
     * for not liked. Root taps and the heart animation on the like button only act when this is
     * exactly 0.
     */
    private int mIsLike = -1;
    /**
     * Visible frame height recorded on the first layout pass and treated from then on as the
     * height with the keyboard closed.
     */
    private int mScreenHeight;
    /**
     * Held only while a comment list has been opened, so keyboard changes can be forwarded to it;
     * cleared in videoPlayerEnd.
     */
    private CommentFragment mCommentFragment;//显示评论fragment的标志
    /**
     * Built once on first use and then reused, so its bean argument is the one from that first
     * opening.
     */
    private CommentInputDialog mDialogFragment;
    private String mPlayUrl;//视频地址
    private TextView mTvTitle;
    private JIM mIM;
    /**
     * Any message it receives hides the heart animation; showLaudGif posts one after 2000 ms.
     */
    private Handler mHandler;
    /**
     * Viewer's own id, compared with the video's uid to hide follow and dislike controls on the
     * viewer's own videos.
     */
    String uid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void main() {
        initData();
        initView();
        initListeners();
        initViewDatas();

        // Must run after initViewDatas, because mPlayUrl is only assigned inside initRoomInfo;
        // earlier, the fragment would receive a null url.
        initPlayer();
    }

    /**
     * 初始化信息
     */
    private void initData() {
        // The next line dereferences the bean, so the starting intent has to carry it under the
        // "videoBean" key.
        videoBean = this.getIntent().getParcelableExtra("videoBean");
        mEmceeInfo = videoBean.getUserinfo();
    }

    private void initView() {
        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mRlVideoRoot = (RelativeLayout) findViewById(R.id.rl_video_root);
        mIvVideoLookLoadingBg = (ImageView) findViewById(R.id.iv_video_look_loading_bg);
        mIvVideoClose = (ImageView) findViewById(R.id.iv_video_close);
        mBtnCai = (ImageView) findViewById(R.id.btn_cai);
        mIvVideoMore = (ImageView) findViewById(R.id.iv_video_more);
        mShareNums = (TextView) findViewById(R.id.share_nums);
        mIvVideoShare = (ImageView) findViewById(R.id.iv_video_share);
        mTvVideoLaudnum = (TextView) findViewById(R.id.tv_video_laudnum);
        mIvVideoLaud = (ImageView) findViewById(R.id.iv_video_laud);
        mTvVideoCommrntnum = (TextView) findViewById(R.id.tv_video_commrntnum);
        mIvVideoComment = (ImageView) findViewById(R.id.iv_video_comment);
        mBtnComment = (TextView) findViewById(R.id.btn_comment);
        mIvVideoEmceeHead = (ImageView) findViewById(R.id.iv_video_emcee_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvAttention = (ImageView) findViewById(R.id.tv_attention);
        mIvVideoLaudgif = (ImageView) findViewById(R.id.iv_video_laudgif);
        mTvTitle = (TextView) findViewById(R.id.title);
    }

    private void initListeners() {
        mIvVideoClose.setOnClickListener(this);
        mIvVideoComment.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mIvVideoShare.setOnClickListener(this);
        mIvVideoMore.setOnClickListener(this);
        mIvVideoLaud.setOnClickListener(this);
        mIvVideoClose.setOnClickListener(this);
        mBtnCai.setOnClickListener(this);
        mTvAttention.setOnClickListener(this);
        // Every layout pass of the root runs the keyboard detector below until videoPlayerEnd
        // removes it.
        mRlVideoRoot.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // A tap on empty space of the root goes to mClickListener rather than onClick.
        mRlVideoRoot.setOnClickListener(mClickListener);
    }

    private void initPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        // The player fragment reads the stream address from the "url" argument.
        bundle.putString("url", mPlayUrl);
        fragment.setArguments(bundle);
        fragment.setPlayListener(this);
        // Replaces whatever sits in the R.id.replaced container, so only one player fragment is
        // attached there.
        fragmentManager.beginTransaction().replace(R.id.replaced, fragment).commit();
    }

    public void initViewDatas() {
        mTvName.setText(mEmceeInfo.getUser_nicename());
        // Created on the UI thread, so the delayed hide runs there; it checks visibility first, so
        // a late message after the animation ended does nothing.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mIvVideoLaudgif != null && mIvVideoLaudgif.getVisibility() == View.VISIBLE) {
                    mIvVideoLaudgif.setVisibility(View.GONE);
                }
            }
        };
        // Has to be set before initRoomInfo, which compares it with the video's uid.
        uid = AppConfig.getInstance().getUid();
        mIM = new JIM();
        initRoomInfo();
        // The server reply overrides the like and follow states that initRoomInfo took from the
        // bean and replaces the three counters.
        HttpUtil.getVideoInfo(videoBean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    if (info.length > 0) {
                        JSONObject videoInfo = JSON.parseObject(info[0]);
                        mIsLike = videoInfo.getIntValue("islike");
                        if (1 == mIsLike) {
                            mIvVideoLaud.setImageResource(R.mipmap.icon_video_zan_checked);
                        } else {
                            mIvVideoLaud.setImageResource(R.mipmap.icon_nolaud);
                        }
                        // The follow button is shown only when the server says the viewer does not
                        // follow the author and the viewer is not the author; for the author it
                        // stays hidden from initRoomInfo.
                        if (videoInfo.getIntValue("isattent") == 1) {
                            mTvAttention.setVisibility(View.GONE);
                        } else if (!uid.equals(videoBean.getUid())) {
                            mTvAttention.setVisibility(View.VISIBLE);
                        }
                        // Counts come back as strings and are displayed unformatted.
                        String comments = videoInfo.getString("comments");
                        String shares = videoInfo.getString("shares");
                        String likes = videoInfo.getString("likes");
                        mTvVideoLaudnum.setText(likes);
                        mTvVideoCommrntnum.setText(comments);
                        mShareNums.setText(shares);
                    }
                } else {
                    // A non-zero code leaves the bean's values on screen and only shows the server
                    // message.
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 软键盘打开关闭监听
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // Example: the first pass gives a height of 1920, which becomes mScreenHeight. When
            // the keyboard opens and the visible height drops to 1100, 1100 differs from 1920, so
            // onSoftInputShow(1100) is called. When it closes and 1920 returns, onSoftInputHide is
            // called.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            if (mScreenHeight == 0) {
                mScreenHeight = r.height();
            }
            int visibleHeight = r.height();
            if (visibleHeight == mScreenHeight) {
                // Before any comment list is opened the reference is null, so keyboard changes are
                // ignored.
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
    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_close:
                closePlayer();
                break;
            case R.id.btn_cai:
                cai();
                break;
            case R.id.iv_video_more:
            // The more and share buttons lead to the same share sheet.
            case R.id.iv_video_share:
                showSharePopWindow();
                break;
            case R.id.iv_video_laud:
                // The heart animation plays only when the current state is not liked. addLikes is
                // sent either way and the server's reply decides the new state, so this button can
                // also unlike.
                if (mIsLike == 0) {
                    showLaudGif();
                }
                addLikes();
                break;
            case R.id.iv_video_comment:
                showCommentDialog();
                break;
            case R.id.btn_comment:
                showInputDialog();
                break;
            case R.id.tv_attention:
                attention();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePlayer so the same cleanup runs as for the close button.
        closePlayer();
    }

    /**
     * 设置分享数量
     *
     * @param s
     */
    public void setShareCount(String s) {
        // Replaces the displayed share count with the given text as is.
        mShareNums.setText(s);
    }

    /**
     * 设置评论数量
     *
     * @param s
     */
    public void setCommentNum(String s) {
        // Replaces the displayed comment count with the given text as is.
        mTvVideoCommrntnum.setText(s);
    }

    /**
     * 显示主播信息
     */
    private void initRoomInfo() {
        //加载封面背景
        ImgLoader.displayBitmap(videoBean.getThumb(), new ImgLoader.BitmapCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                // onFirstFrame sets the loading background to INVISIBLE, so a cover that arrives
                // after playback has started is recycled instead of shown.
                if (mIvVideoLookLoadingBg.getVisibility() == View.VISIBLE) {
                    mIvVideoLookLoadingBg.setImageBitmap(bitmap);
                } else {
                    bitmap.recycle();
                }
            }
        });
        //设置主播头像
        ImgLoader.displayCircle(videoBean.getUserinfo().getAvatar(), mIvVideoEmceeHead);
        mTvTitle.setText(videoBean.getTitle());
        // For other people's videos, the bean's flags preset the like icon, follow button and
        // dislike icon. On the viewer's own video, follow and dislike are hidden.
        if (!uid.equals(videoBean.getUid())) {
            if ("1".equals(videoBean.getIslike())) {
                mIvVideoLaud.setImageResource(R.mipmap.icon_video_zan_checked);
            }
            if ("1".equals(videoBean.getIsattent())) {
                mTvAttention.setVisibility(View.GONE);
            }
            if (1 == videoBean.getIsstep()) {
                mBtnCai.setImageResource(R.mipmap.icon_video_cai_checked);
            }
        } else {
            mTvAttention.setVisibility(View.GONE);
            mBtnCai.setVisibility(View.GONE);
        }
        // Read by initPlayer, which main() calls right after this.
        mPlayUrl = videoBean.getHref();
    }

    private void attention() {
        HttpUtil.setAttention(videoBean.getUid(), new CommonCallback<Integer>() {
            @Override
            public void callback(Integer isAttention) {
                // Only a result of 1 hides the button; any other value leaves it as is without a
                // message.
                if (isAttention == 1) {
                    ToastUtil.show(WordUtil.getString(R.string.isattention));
                    mTvAttention.setVisibility(View.GONE);
                }
            }
        });
    }

    private void cai() {
        // Dislike can be sent only once: when the bean is already marked, the click does nothing.
        // After a successful request, the isstep of 1 is stored back into the bean.
        if (videoBean.getIsstep() != 1) {
            HttpUtil.setVideoStep(videoBean.getId(), new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        int isstep = JSON.parseObject(info[0]).getIntValue("isstep");
                        if (isstep == 1) {
                            videoBean.setIsstep(1);
                            mBtnCai.setImageResource(R.mipmap.icon_video_cai_checked);
                        }
                    }
                    // The server message is shown whether or not the request succeeded.
                    ToastUtil.show(msg);
                }
            });
        }

    }


    /**
     * 显示点赞的GIF
     */
    private void showLaudGif() {
        // The visibility check keeps repeated taps from restarting the animation; it is hidden
        // again 2000 ms after it starts.
        if (mIvVideoLaudgif.getVisibility() == View.GONE) {
            mIvVideoLaudgif.setVisibility(View.VISIBLE);
            ImgLoader.displayGif(R.mipmap.video_heart, mIvVideoLaudgif);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * 增加点赞
     */
    private void addLikes() {
        // The server toggles the like and returns the new islike and likes. These are copied into
        // the bean, the counter, mIsLike and the icon, so later clicks see the current state.
        HttpUtil.setLike(videoBean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    if (videoBean != null) {
                        videoBean.setIslike(obj.getString("islike"));
                        videoBean.setLikes(obj.getString("likes"));
                    }
                    if (mTvVideoLaudnum != null) {
                        mTvVideoLaudnum.setText(videoBean.getLikes());
                    }
                    mIsLike = obj.getIntValue("islike");
                    if (mIsLike == 1) {
                        // A message is shown only when the result is liked, not after an unlike.
                        ToastUtil.show(msg);
                    }
                    if (mIvVideoLaud != null) {
                        if (mIsLike == 1) {
                            mIvVideoLaud.setImageResource(R.mipmap.icon_video_zan_checked);
                        } else {
                            mIvVideoLaud.setImageResource(R.mipmap.icon_nolaud);
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示评论弹窗
     */
    private void showCommentDialog() {
        // A new comment list is built on each click, and the field is replaced so keyboard events
        // go to the latest one.
        mCommentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", videoBean);
        mCommentFragment.setArguments(bundle);
        mCommentFragment.show(getSupportFragmentManager(), "CommentFragment");
    }

    /**
     * 显示输入评论内容的
     */
    private void showInputDialog() {
        if (mDialogFragment == null) {
            mDialogFragment = new CommentInputDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bean", videoBean);
            mDialogFragment.setArguments(bundle);
        }
        mDialogFragment.show(getSupportFragmentManager(), "CommentDialogFragment");
    }

    /**
     * 获取到第一帧画面
     */
    @Override
    public void onFirstFrame() {
        // INVISIBLE rather than GONE, and initRoomInfo checks for VISIBLE, so either hidden state
        // makes a late cover be recycled.
        mIvVideoLookLoadingBg.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载中
     */
    @Override
    public void onLoadingStart() {

    }

    /**
     * 加载完成
     */
    @Override
    public void onLoadingEnd() {

    }

    /**
     * 视频播放结束
     */
    private void videoPlayerEnd() {
        if (mHandler != null) {
            // Drops any pending hide message so the handler does not run after the screen closes.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mCommentFragment != null) {
            mCommentFragment = null;
        }
        // Stops keyboard detection so the listener no longer runs after finish().
        mRlVideoRoot.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * 关闭播放器
     */
    private void closePlayer() {
        videoPlayerEnd();
        finish();
    }


    public void showLoadingDialog() {

    }

    public void hideLoadingDialog() {

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the root only ever likes, never unlikes, because the request is sent only
            // while the state is 0. The heart still appears on each tap, subject to the check in
            // showLaudGif.
            if (mIsLike == 0) {
                addLikes();
            }
            showLaudGif();
        }
    };

    /**
     * 发送消息给指定用户
     *
     * @param content
     */
    public void sendEMMessage(String content, String touid) {
        Log.e("sendEMMessage", "sendEMMessage:-----------> " + content + "----->" + touid);
        // The message is sent only when the IM service is logged in and the target is not the
        // viewer. The event then carries the text, the formatted send time, the target uid and -1.
        if (AppConfig.getInstance().isIMLogined() && !touid.equals(AppConfig.getInstance().getUid())) {
            cn.jpush.im.android.api.model.Message message = mIM.sendMessage(touid, content);
            String lastTime = DateUtil.getDateString(mIM.getMessageTime(message));
            EMChatExitEvent emEvent = new EMChatExitEvent(content, lastTime, touid, -1);
            EventBus.getDefault().post(emEvent);
        }
    }

    /**
     * 分享页面
     */
    private void showSharePopWindow() {
        // A new share sheet is created each time, carrying the current bean.
        VideoShareFragment shareFragment = new VideoShareFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", videoBean);
        shareFragment.setArguments(bundle);
        shareFragment.show(getSupportFragmentManager(), "VideoShareFragment");
    }

}
