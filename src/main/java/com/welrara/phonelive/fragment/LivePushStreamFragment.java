/*
 * Captures camera video and pushes it to a streaming URL taken from the fragment arguments,
 * starting as soon as main runs. Each captured texture passes through a beauty SDK manager before
 * encoding, and that SDK's panel is added over the whole activity content. The lifecycle pauses
 * and resumes the pusher, preview and any background music together and tells the room through the
 * socket that the anchor left or came back. stopPushStream tears everything down and also runs on
 * camera or microphone errors, after which an optional callback notifies the host.
 */
package com.welrara.phonelive.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.lanratra.sdk.TiSDK;
import cn.lanratra.sdk.TiSDKManager;
import cn.lanratra.sdk.TiSDKManagerBuilder;
import cn.lanratra.sdk.bean.TiDistortionEnum;
import cn.lanratra.sdk.bean.TiFilterEnum;
import cn.lanratra.sdk.bean.TiRockEnum;
import cn.lanratra.sdk.bean.TiRotation;
import cn.lanratra.tiui.TiPanelLayout;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.activity.LiveAnchorActivity;
import com.welrara.phonelive.bean.LiveLrcBean;
import com.welrara.phonelive.custom.music.MusicPlayer;
import com.welrara.phonelive.socket.SocketUtil;
import com.welrara.phonelive.utils.L;
import com.welrara.phonelive.utils.ToastUtil;
import com.welrara.phonelive.utils.WordUtil;

public class LivePushStreamFragment extends AbsFragment implements ITXLivePushListener {

    private String mStreamUrl;
    private TXCloudVideoView mPreView;
    private TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;
    private MusicPlayer mMusicPlayer;
    private Runnable mOnPushErrorCallback;
    private boolean mFlashOpen;
    private boolean mFrontCamera;
    private boolean mLinkMicFlag;
    private boolean mPaused;
    private TiPanelLayout mTiPanelLayout;
    private TiSDKManager mTiSDKManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_push_stream;
    }

    @Override
    protected void main() {
        // The arguments must carry a "streamUrl" string; main uses it as is.
        mStreamUrl = getArguments().getString("streamUrl");
        mLivePusher = new TXLivePusher(mContext);
        mLivePusher.setBeautyFilter(0, 5, 3, 2);
        mLivePusher.setPushListener(this);
        mLivePusher.setVideoQuality(2, false, false);
        mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.setVideoEncoderXMirror(false);
        mLivePushConfig.setVideoFPS(15);
        mLivePushConfig.setVideoEncodeGop(1);
        mLivePushConfig.enablePureAudioPush(false);
        mLivePushConfig.setAutoAdjustBitrate(false);
        mLivePushConfig.setAudioSampleRate(48000);
        mLivePushConfig.setVideoBitrate(524288);

        mLivePushConfig.setAudioChannels(2);
        mLivePushConfig.setANS(true);
        mLivePushConfig.enableNearestIP(true);
        mLivePushConfig.setRtmpChannelType(2);
        mLivePushConfig.enableHighResolutionCaptureMode(false);
        mLivePushConfig.setVideoResolution(0);
        mLivePushConfig.setHardwareAcceleration(0);

        // The bitmap is decoded once from resources and handed to the config as its pause image,
        // used while pausePusher from onPause is in effect.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pause_publish);
        mLivePushConfig.setPauseImg(bitmap);
        mLivePushConfig.setPauseImg(300, 5);
        mLivePushConfig.setPauseFlag(3);
        // mFrontCamera starts true, so toggleFlash does nothing until switchCamera moves to the
        // rear camera.
        mFrontCamera = true;
        mLivePushConfig.setFrontCamera(mFrontCamera);
        mLivePusher.setConfig(mLivePushConfig);

        //美颜
        TiSDK.init("YOUR_TISDK_KEY", mContext);

        // The listener below reads mTiSDKManager on every frame, so the manager is built before
        // the listener is set.
        mTiSDKManager = new TiSDKManagerBuilder().build();

        mLivePusher.setVideoProcessListener(new TXLivePusher.VideoCustomProcessListener() {
            @Override
            public int onTextureCustomProcess(int textureId, int width, int height) {
                // Each frame's texture is replaced by the one the manager renders at rotation 0,
                // so the pushed video carries the beauty effects.
                return mTiSDKManager.renderTexture2D(textureId, width, height, TiRotation.CLOCKWISE_ROTATION_0, false);
            }

            @Override
            public void onDetectFacePoints(float[] floats) {

            }

            @Override
            public void onTextureDestoryed() {

            }
        });

        mTiPanelLayout = new TiPanelLayout(mContext).init(mTiSDKManager);

        // The panel is added to the activity's content rather than to this fragment's layout, so
        // it covers the whole screen; openBeautyWindow shows it.
        getActivity().addContentView(mTiPanelLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        mPreView = (TXCloudVideoView) mRootView.findViewById(R.id.preview);
        mLivePusher.startCameraPreview(mPreView);
        mLivePusher.setMirror(true);
        // Pushing begins at once, so onPushEvent may fire as soon as main returns.
        mLivePusher.startPusher(mStreamUrl);
        L.e("连麦----大主播推流地址------->" + mStreamUrl);
    }


    public TXLivePusher getLivePusher() {
        return mLivePusher;
    }

    public void setLinkMicVideoQuality(boolean linkMicFlag) {
        // The quality changes only when the flag does, so repeated calls with the same value leave
        // the pusher alone; link-mic mode uses quality 4, and normal mode returns to 2, the value
        // main starts with.
        if (mLinkMicFlag != linkMicFlag) {
            mLinkMicFlag = linkMicFlag;
            if (mLinkMicFlag) {
                mLivePusher.setVideoQuality(4, false, false);
            } else {
                mLivePusher.setVideoQuality(2, false, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPaused lets onResume act only after a matching onPause, so the first resume after
        // creation sends no come-back message.
        if (mPaused) {
            mPaused = false;
            if (mPreView != null) {
                mPreView.onResume();
            }
            if (mLivePusher != null) {
                mLivePusher.resumePusher();
            }

            if (mMusicPlayer != null) {
                mMusicPlayer.resume();
            }
            // The room is told the anchor returned; onPause sends the matching leave message.
            SocketUtil.getInstance().sendSystemMessage(mContext.getString(R.string.anchor_come_back));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mPaused) {
            mPaused = true;
            if (mPreView != null) {
                mPreView.onPause();
            }
            if (mLivePusher != null) {
                mLivePusher.pausePusher();
            }

            if (mMusicPlayer != null) {
                mMusicPlayer.pause();
            }
            SocketUtil.getInstance().sendSystemMessage(mContext.getString(R.string.anchor_leave));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The push is stopped before the preview view is destroyed.
        stopPushStream();
        if (mPreView != null) {
            mPreView.onDestroy();
        }
    }

    public void stopPushStream() {
        // Teardown order: background music, camera preview and screen capture stop, the listener
        // is detached so no more push events arrive, the beauty manager is reset and destroyed,
        // and then the push itself stops.
        mLivePusher.stopBGM();
        mLivePusher.stopCameraPreview(true);
        mLivePusher.stopScreenCapture();
        mLivePusher.setPushListener(null);
        if (mTiSDKManager != null) {
            // Every effect is switched off before the manager is destroyed.
            mTiSDKManager.setBeautyEnable(false);
            mTiSDKManager.setFaceTrimEnable(false);
            mTiSDKManager.setFilterEnum(TiFilterEnum.NO_FILTER);
            mTiSDKManager.setDistortionEnum(TiDistortionEnum.NO_DISTORTION);
            mTiSDKManager.setRockEnum(TiRockEnum.NO_ROCK);
            mTiSDKManager.destroy();
            L.e("美颜----->tiSDKManager.destroy");
            // Nulling the field lets a second call skip the manager, for example onDestroy running
            // after a push error already called this method.
            mTiSDKManager = null;
        }
        mLivePusher.stopPusher();

        if (mLivePushConfig != null) {
            // Clearing the pause image drops the config's reference to the bitmap decoded in main.
            mLivePushConfig.setPauseImg(null);
        }
    }


    public void switchCamera() {
        // The new side is stored even when not pushing; the pusher itself switches only while
        // pushing, and the config records the side either way.
        mFrontCamera = !mFrontCamera;
        // A camera switch turns the flash off.
        mFlashOpen = false;
        if (mLivePusher.isPushing()) {
            mLivePusher.switchCamera();
        }
        mLivePushConfig.setFrontCamera(mFrontCamera);
    }

    public void toggleFlash() {
        // Flash is refused on the front camera and once the pusher is gone; mFlashOpen flips on
        // each call, so two calls return it to off.
        if (mFrontCamera || mLivePusher == null) {
            return;
        }
        mFlashOpen = !mFlashOpen;
        mLivePusher.turnOnFlashLight(mFlashOpen);
    }

    /**
     * 播放背景音乐
     */
    public void playMusic(ViewGroup vDialogRoot, String musicName, LiveLrcBean lrcBean) {
        // One MusicPlayer is reused across calls; the Runnable passed to it nulls the field, so
        // the next call builds a new one.
        if (mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer(vDialogRoot, mLivePusher, new Runnable() {
                @Override
                public void run() {
                    mMusicPlayer = null;
                }
            });
        }
        // The path is MUSIC_PATH plus the name plus ".mp3"; for example, the name "song" gives
        // MUSIC_PATH + "song.mp3".
        mMusicPlayer.play(AppConfig.MUSIC_PATH + musicName + ".mp3", lrcBean);
    }


    @Override
    public void onPushEvent(int event, Bundle bundle) {
        switch (event) {
            // Event 1007 calls changeLive(1) on the host, so mContext must be a LiveAnchorActivity
            // or the cast throws.
            case 1007:
                ((LiveAnchorActivity) mContext).changeLive(1);
                break;
            case -1301://打开摄像头失败
            case -1307:
            case -1308:
            case -1309:
            case -1302://打开麦克风失败
                // These camera and microphone failures end the push: teardown runs first, then the
                // SDK's EVT_MSG text is shown, then the host's callback runs if one was set.
                stopPushStream();
                ToastUtil.show(bundle.getString("EVT_MSG"));
                if (mOnPushErrorCallback != null) {
                    mOnPushErrorCallback.run();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    public void setOnPushErrorCallback(Runnable onPushErrorCallback) {
        // A null callback is allowed; onPushEvent skips it.
        mOnPushErrorCallback = onPushErrorCallback;
    }

    public void closeBgMusicOnLinkMic() {
        // Without music nothing happens; otherwise playback closes, the user is told, and the
        // field is cleared so playMusic builds a new player.
        if (mMusicPlayer == null) {
            return;
        }
        mMusicPlayer.close();
        ToastUtil.show(WordUtil.getString(R.string.link_mic_stop_bgm_on));
        mMusicPlayer = null;
    }

    //打开美颜窗口
    public void openBeautyWindow() {
        // mTiPanelLayout exists only after main has run.
        mTiPanelLayout.show();
    }


}
