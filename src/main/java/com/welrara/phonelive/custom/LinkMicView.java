/*
 * Shows one link-mic video tile that either publishes the local camera or plays a remote stream,
 * and reports results through LinkMicCallback. onFinishInflate builds the tile: a video view sized
 * to a quarter of the content area, with a loading image stacked on top of it. startPusher or
 * startPlay lazily creates the pusher or player, records the active mode in mType and starts the
 * loading animation. The SDK listeners hide that animation on the event the code treats as success
 * and forward the result to the callback. release reads mType to decide which engine to stop, so
 * before any start call it only stops the animation.
 */
package com.welrara.phonelive.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.welrara.phonelive.R;
import com.welrara.phonelive.utils.DpUtil;
import com.welrara.phonelive.utils.L;
import com.welrara.phonelive.utils.ScreenDimenUtil;
import com.welrara.phonelive.utils.ToastUtil;
import com.welrara.phonelive.utils.WordUtil;

/**
 * 连麦区域
 */

public class LinkMicView extends FrameLayout {
    /**
     * Mode tags stored in mType for release; the default zero matches neither tag.
     */
    private static final int PUSH = 1;
    private static final int PLAY = 2;
    private Context mContext;
    private TXLivePusher mPusher;
    private TXLivePlayer mPlayer;
    private TXLivePushConfig mPushConfig;
    private TXLivePlayConfig mPlayConfig;
    private TXCloudVideoView mVideoView;
    private ImageView mLoading;
    /**
     * Set by initPusher or initPlayer, so the last start call decides what release tears down.
     */
    private int mType;
    /**
     * A quarter of the content width, filled in onFinishInflate; getW returns zero before that.
     */
    private int mWidth;
    private int mHeight;
    private LinkMicCallback mLinkMicCallback;

    public LinkMicView(Context context) {
        this(context, null);
    }

    public LinkMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Rect rect = ScreenDimenUtil.getInstance().getContentViewDimens();
        // Example: a 1080 x 1920 content area gives a 270 x 480 tile.
        mWidth = rect.width() / 4;
        mHeight = rect.height() / 4;
        L.e("w------->" + mWidth);
        L.e("h------->" + mHeight);
        mVideoView = new TXCloudVideoView(mContext);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
        addView(mVideoView);
        mLoading = new ImageView(mContext);
        mLoading.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
        int padding = DpUtil.dp2px(15);
        mLoading.setPadding(padding, padding, padding, padding);
        mLoading.setImageResource(R.drawable.link_mic_loading);
        // Added after the video view, so the loading image draws over the video until it is
        // hidden.
        addView(mLoading);
    }

    public int getW() {
        return mWidth;
    }

    public int getH() {
        return mHeight;
    }


    /**
     * mType is set before the null check, so a repeat call only switches the mode; the settings
     * below apply once, when the player is first built.
     */
    private void initPlayer() {
        mType = PLAY;
        if (mPlayer == null) {
            mPlayer = new TXLivePlayer(mContext);
            mPlayConfig = new TXLivePlayConfig();
            mPlayConfig.enableAEC(true);//打开声音的回音抵消
            mPlayConfig.setEnableNearestIP(true);
            mPlayer.setPlayerView(mVideoView);
            mPlayer.setPlayListener(mPlayListener);
            //硬解
            mPlayer.enableHardwareDecode(false);
            mPlayer.setRenderRotation(0);//视频链接顺时针旋转0度
            mPlayer.setRenderMode(0);//显示模式
            //缓存
            mPlayConfig.setCacheFolderPath(null);
            //传递参数
            mPlayConfig.setAutoAdjustCacheTime(false);
            mPlayConfig.setCacheTime(5.0f);
            mPlayer.setConfig(mPlayConfig);
        }
    }

    /**
     * As with initPlayer, the configuration runs only when the pusher is first created; later
     * calls only reset mType.
     */
    private void initPusher() {
        mType = PUSH;
        if (mPusher == null) {
            mPusher = new TXLivePusher(mContext);
            mPusher.setBeautyFilter(0, 5, 3, 2);
            mPusher.setPushListener(mPushListener);
            mPusher.setVideoQuality(5, false, false);

            //推流配置
            mPushConfig = new TXLivePushConfig();
            mPushConfig.enableAEC(true);//打开声音的回音抵消
            mPushConfig.setVideoEncoderXMirror(false);
            //帧率
            mPushConfig.setVideoFPS(15);
            //EncodeGop
            mPushConfig.setVideoEncodeGop(1);
            //Push纯音频
            mPushConfig.enablePureAudioPush(false);
            //AutoAdjustBitrate
            mPushConfig.setAutoAdjustBitrate(false);
            // AudioSampleRate(48000)
            mPushConfig.setAudioSampleRate(48000);
            //Bitrate(512)
            mPushConfig.setVideoBitrate(512 * 1024);
            //Audio(2)
            mPushConfig.setAudioChannels(2);
            //ANS  降噪
            mPushConfig.setANS(true);
            //EnableNearestIP
            mPushConfig.enableNearestIP(true);
            //Channel
            mPushConfig.setRtmpChannelType(2);
            //EnableHighResolutionCaptureMode
            mPushConfig.enableHighResolutionCaptureMode(false);
            //setVideoResolutionIndex
            mPushConfig.setVideoResolution(0);
            //Hardware
            mPushConfig.setHardwareAcceleration(0);

            //Pause
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pause_publish);//后台推流时所推的背景画面
            // Frame sent while the push is paused; stopPushStream later clears it by setting null.
            mPushConfig.setPauseImg(bitmap);
            mPushConfig.setPauseImg(300, 5);
            mPushConfig.setPauseFlag(3);

            //默认前置摄像头
            mPushConfig.setFrontCamera(true);
            mPusher.setConfig(mPushConfig);
        }
    }

    public void setLinkMicCallback(LinkMicCallback linkMicCallback) {
        mLinkMicCallback = linkMicCallback;
    }

    /**
     * The listener is attached again because stopPushStream clears it, so a push restarted on this
     * instance still reports events. The loading animation keeps running until the success event
     * handler stops it.
     */
    public void startPusher(String pushUrl) {
        L.e("连麦----小主播推流地址------->" + pushUrl);
        initPusher();
        if (mPusher != null) {
            mPusher.setPushListener(mPushListener);
            mPusher.startScreenCapture();
            mPusher.startCameraPreview(mVideoView);
            mPusher.startPusher(pushUrl);
        }
        startLoading();
    }

    /**
     * Clearing the listener means no later push event, success or failure, reaches the callback
     * until startPusher sets it again.
     */
    public void stopPushStream() {
        if (mPusher != null) {
            mPusher.stopPusher();
            mPusher.stopCameraPreview(true);
            mPusher.stopScreenCapture();
            mPusher.setPushListener(null);
            if (mPushConfig != null) {
                // The pusher object is kept and mType is unchanged, so startPusher can reuse this
                // instance.
                mPushConfig.setPauseImg(null);
            }
        }
    }

    /**
     * The listener was attached when initPlayer built the player; release drops the player, so a
     * later startPlay builds a new one with a fresh listener.
     */
    public void startPlay(String playUrl) {
        L.e("连麦----拉取其他小主播流地址------->" + playUrl);
        initPlayer();
        if (mPlayer != null) {
            mPlayer.startPlay(playUrl, 5);
        }
        startLoading();
    }

    /**
     * The cast requires link_mic_loading to be an animation-list drawable; any other drawable type
     * makes this throw ClassCastException.
     */
    private void startLoading() {
        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }
        AnimationDrawable ad = (AnimationDrawable) mLoading.getDrawable();
        if (ad != null) {
            ad.start();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the loading image measured in the layout while hiding it.
     */
    private void stopLoading() {
        AnimationDrawable ad = (AnimationDrawable) mLoading.getDrawable();
        if (ad != null) {
            ad.stop();
        }
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In play mode the player and video view are both stopped and dropped. In push mode the pusher
     * is only stopped through stopPushStream and kept along with its config, and the video view is
     * destroyed but stays referenced.
     */
    public void release() {
        stopLoading();
        if (mType == PLAY) {
            if (mPlayer != null) {
                mPlayer.stopPlay(true);
                mPlayer.setPlayListener(null);
                mPlayer = null;
            }
            if (mVideoView != null) {
                mVideoView.onDestroy();
                mVideoView = null;
            }
        } else if (mType == PUSH) {
            if (mPusher != null) {
                stopPushStream();
                if (mVideoView != null) {
                    mVideoView.onDestroy();
                }
            }
        }
    }

    /**
     * onPushFailure fires after stopPushStream has already run; play failures have no callback and
     * only show a toast.
     */
    public interface LinkMicCallback {
        void onPushSuccess();

        void onPushFailure();

        void onPlaySuccess();
    }

    /**
     * Only the codes listed below are handled; every other event code is ignored, and so are
     * network status updates.
     */
    private ITXLivePushListener mPushListener = new ITXLivePushListener() {
        @Override
        public void onPushEvent(int e, Bundle bundle) {
            switch (e) {
                // This group is treated as fatal. The stream is stopped first, which also clears
                // the listener, so no later event from this push arrives. Then the user sees a
                // toast and the callback learns of the failure.
                case -1301:
                case -1302:
                case -1307:
                case -1308:
                case -1309:
                    stopPushStream();
                    L.e("推流失败------->" + bundle.getString("EVT_MSG"));
                    ToastUtil.show(WordUtil.getString(R.string.lianmai_push_failed));
                    if (mLinkMicCallback != null) {
                        mLinkMicCallback.onPushFailure();
                    }
                    break;
                // The only code treated as push success; it hides the loading image before
                // notifying the callback.
                case 1007:
                    L.e("推流成功------->");
                    stopLoading();
                    if (mLinkMicCallback != null) {
                        mLinkMicCallback.onPushSuccess();
                    }
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    };

    private ITXLivePlayListener mPlayListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int e, Bundle bundle) {
            switch (e) {
                // Hides the loading image and reports success; code 2007 below shows it again, so
                // buffering after playback starts brings the animation back.
                case 2004:
                    L.e("player------>播放开始");
                    stopLoading();
                    if (mLinkMicCallback != null) {
                        mLinkMicCallback.onPlaySuccess();
                    }
                    break;
                case 2003:
                    L.e("player------> 第一帧");
                    break;
                case 2007:
                    L.e("player------>loading");
                    startLoading();
                    break;
                // Failure only stops the animation and shows a toast; the player is not stopped
                // and the callback is not told.
                case -2301:
                case -2303:
                    L.e("player------>播放失败");
                    stopLoading();
                    ToastUtil.show(WordUtil.getString(R.string.lianmai_play_failed));
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    };
}
