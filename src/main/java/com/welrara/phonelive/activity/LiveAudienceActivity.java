/*
 * Runs a viewer's side of a live room described by the LiveBean in the intent. The room cover
 * stays up until hideBackgroundImage is called, and the mic button appears once videoLoadSucess is
 * called. Joining the mic is a chain: linkMic asks the server for stream details and hands them to
 * the presenter, whose push result arrives in onPushSuccess or onPushFailure. On success the join
 * is announced on the room socket. A failure or a kick removes the viewer's item and brings the
 * button back.
 */
package com.welrara.phonelive.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LinkMicBean;
import com.welrara.phonelive.bean.LiveBean;
import com.welrara.phonelive.custom.LinkMicView;
import com.welrara.phonelive.fragment.LivePullStreamFragment;
import com.welrara.phonelive.glide.ImgLoader;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.presenter.LinkMicPresenter;
import com.welrara.phonelive.socket.SocketUtil;
import com.welrara.phonelive.utils.ToastUtil;

/**
 * 观众直播间: 播放房间的流, 第一帧出来前显示房间封面; 可以申请连麦
 */
public class LiveAudienceActivity extends AbsActivity implements SocketUtil.SocketListener, LinkMicView.LinkMicCallback {

    public static final String LIVE_BEAN = "liveBean";

    private LiveBean mLiveBean;
    private ImageView mCover;
    private View mBtnLinkMic;
    private LivePullStreamFragment mPullFragment;
    private LinkMicPresenter mLinkMicPresenter;
    private LinkMicBean mLinkMicBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_audience;
    }

    @Override
    protected void main() {
        // The LIVE_BEAN extra is required: the cover, the socket room and the pull URL all come
        // from it.
        mLiveBean = (LiveBean) getIntent().getSerializableExtra(LIVE_BEAN);
        mCover = (ImageView) findViewById(R.id.bg);
        ImgLoader.display(mLiveBean.getThumb(), mCover);
        mBtnLinkMic = findViewById(R.id.btn_link_mic);
        mBtnLinkMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkMic();
            }
        });
        findViewById(R.id.btn_close_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullFragment = new LivePullStreamFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.replaced, mPullFragment).commit();
        mLinkMicPresenter = new LinkMicPresenter(mContext);
        mLinkMicPresenter.setLinkMicViewGroup((ViewGroup) findViewById(R.id.link_mic_group));
        mLinkMicPresenter.setLinkMicCallback(this);
        // Connects to the room keyed by the anchor's uid, the same key LiveAnchorActivity uses for
        // itself.
        SocketUtil.getInstance().connect(mLiveBean.getUid(), this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //播放器在 fragment 的界面建好 (onStart) 之后才有
        mPullFragment.play(mLiveBean.getPull());
    }

    /**
     * 第一帧出来了, 可以连麦
     */
    public void videoLoadSucess() {
        mBtnLinkMic.setVisibility(View.VISIBLE);
    }

    public void hideBackgroundImage() {
        mCover.setVisibility(View.GONE);
    }

    /**
     * 连麦: 服务器给出自己的推流和播放地址, 自己的画面推流, 推流成功后告诉房间
     */
    private void linkMic() {
        HttpUtil.getLinkMicStream(mLiveBean.getUid(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // An empty info array is treated like an error code: the server message is shown
                // and the button stays visible.
                if (code == 0 && info.length > 0) {
                    // The button stays hidden for the whole join; onPushFailure or a kick shows it
                    // again.
                    mBtnLinkMic.setVisibility(View.GONE);
                    mLinkMicBean = JSON.parseObject(info[0], LinkMicBean.class);
                    // Push results come back to this activity because it was set as the
                    // presenter's LinkMicCallback.
                    mLinkMicPresenter.insertItem(mLinkMicBean);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onPushSuccess() {
        // Relies on mLinkMicBean from linkMic; the anchor reads the uname and playurl sent here in
        // its LINK_MIC handler.
        SocketUtil.getInstance().linkMic(mLinkMicBean.getUname(), mLinkMicBean.getPlayurl());
    }

    @Override
    public void onPushFailure() {
        // The viewer's own item is removed by the signed-in uid.
        mLinkMicPresenter.removeItem(AppConfig.getInstance().getUid());
        mBtnLinkMic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaySuccess() {
    }

    @Override
    public void onMessage(JSONObject msg) {
        String method = msg.getString("method");
        if (SocketUtil.SYSTEM_MSG.equals(method)) {
            ToastUtil.show(msg.getString("ct"));
        } else if (SocketUtil.KICK_LINK_MIC.equals(method)) {
            //被主播踢下麦: 去掉自己的画面, 停止推流
            if (mLinkMicPresenter.removeItem(msg.getString("touid"))) {
                // The button comes back only when removeItem reports that touid was on screen.
                mBtnLinkMic.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike the anchor screen, no live status is sent; only the presenter and socket are
        // released.
        super.onDestroy();
        mLinkMicPresenter.release();
        SocketUtil.getInstance().close();
    }
}
