/*
 * Runs the anchor's side of a live room. main builds the push fragment from the intent's push URL,
 * sets up a LinkMicPresenter as anchor with that same URL as mix stream id, wires the control
 * buttons, and connects to the room socket under the signed-in uid. Socket messages add or remove
 * the streams of viewers on mic and adjust push quality and background music. onDestroy releases
 * the presenter, closes the socket and tells the server the room is off air.
 */
package com.welrara.phonelive.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.R;
import com.welrara.phonelive.bean.LiveLrcBean;
import com.welrara.phonelive.fragment.LivePushStreamFragment;
import com.welrara.phonelive.http.HttpCallback;
import com.welrara.phonelive.http.HttpUtil;
import com.welrara.phonelive.presenter.LinkMicPresenter;
import com.welrara.phonelive.socket.SocketUtil;
import com.welrara.phonelive.utils.L;
import com.welrara.phonelive.utils.ToastUtil;
import com.welrara.phonelive.utils.WordUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 主播直播间: 推流, 美颜, 切换摄像头, 闪光灯, 背景音乐, 连麦 (房间的 socket 消息)
 */
public class LiveAnchorActivity extends AbsActivity implements View.OnClickListener, SocketUtil.SocketListener {

    /**
     * Intent extra keys set by LiveReadyActivity from the created room; STREAM names the room in
     * changeLive.
     */
    public static final String PUSH_URL = "push";
    public static final String STREAM = "stream";

    private String mPushUrl;
    private String mStream;
    private ViewGroup mRoot;
    private LivePushStreamFragment mPushFragment;
    private LinkMicPresenter mLinkMicPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_anchor;
    }

    @Override
    protected void main() {
        mPushUrl = getIntent().getStringExtra(PUSH_URL);
        mStream = getIntent().getStringExtra(STREAM);
        mRoot = (ViewGroup) findViewById(R.id.root);
        mPushFragment = new LivePushStreamFragment();
        Bundle bundle = new Bundle();
        bundle.putString("streamUrl", mPushUrl);
        // The push address goes to the fragment as the streamUrl argument, attached before the
        // fragment is added.
        mPushFragment.setArguments(bundle);
        //推流失败 (打不开摄像头或麦克风) 就关掉直播间
        mPushFragment.setOnPushErrorCallback(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.replaced, mPushFragment).commit();
        mLinkMicPresenter = new LinkMicPresenter(mContext);
        mLinkMicPresenter.setAnchor(true);
        mLinkMicPresenter.setLinkMicViewGroup((ViewGroup) findViewById(R.id.link_mic_group));
        // The anchor's own push URL serves as the id of the mixed stream.
        mLinkMicPresenter.setMixStreamId(mPushUrl);
        for (int id : new int[]{R.id.btn_beauty, R.id.btn_camera, R.id.btn_flash, R.id.btn_music, R.id.btn_close_live}) {
            findViewById(id).setOnClickListener(this);
        }
        // The anchor joins the socket keyed by its own uid, which is the same key viewers connect
        // with through the room's uid.
        SocketUtil.getInstance().connect(AppConfig.getInstance().getUid(), this);
    }

    /**
     * 推流开始了 (status 1) 或直播结束了 (status 0): 告诉服务器房间是否在直播
     */
    public void changeLive(int status) {
        // A failed update is only shown as a toast; there is no retry, so the server may keep the
        // old state.
        HttpUtil.changeLive(mStream, status, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0) {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_beauty:
                mPushFragment.openBeautyWindow();
                break;
            case R.id.btn_camera:
                mPushFragment.switchCamera();
                break;
            case R.id.btn_flash:
                mPushFragment.toggleFlash();
                break;
            case R.id.btn_music:
                chooseMusic();
                break;
            case R.id.btn_close_live:
                // Stopping the push before finish ends the stream at once; onDestroy then reports
                // status 0.
                mPushFragment.stopPushStream();
                finish();
                break;
        }
    }

    @Override
    public void onMessage(JSONObject msg) {
        String method = msg.getString("method");
        if (SocketUtil.LINK_MIC.equals(method)) {
            //观众上麦: 加画面, 混流, 关背景音乐, 提高画质
            mLinkMicPresenter.onUserJoin(msg.getString("uid"), msg.getString("uname"), msg.getString("playurl"));
            // The mix is redone each time someone joins, so the new picture is part of the mixed
            // stream.
            mLinkMicPresenter.mixStream();
            mPushFragment.closeBgMusicOnLinkMic();
            mPushFragment.setLinkMicVideoQuality(true);
        } else if (SocketUtil.KICK_LINK_MIC.equals(method)) {
            // removeItem reports whether touid was on screen; only then is the mix redone. High
            // link-mic quality stays on while anyone is still on mic, e.g. with two on mic, one
            // kick leaves size 1 and quality stays high.
            if (mLinkMicPresenter.removeItem(msg.getString("touid"))) {
                mLinkMicPresenter.mixStream();
                mPushFragment.setLinkMicVideoQuality(mLinkMicPresenter.getList().size() > 0);
            }
        }
    }

    /**
     * 背景音乐: AppConfig.MUSIC_PATH 里的 .mp3, 同名的 .lrc 是歌词
     */
    private void chooseMusic() {
        // list() gives null when the folder is missing or unreadable, and that is treated like an
        // empty folder.
        String[] files = new File(AppConfig.MUSIC_PATH).list();
        final List<String> names = new ArrayList<>();
        if (files != null) {
            for (String file : files) {
                // The match is case-sensitive, so files ending in .MP3 are skipped.
                if (file.endsWith(".mp3")) {
                    // Cuts the four-character extension, e.g. song.mp3 becomes song; the dialog
                    // shows this name, and the same name rebuilds the .lrc path.
                    names.add(file.substring(0, file.length() - 4));
                }
            }
        }
        if (names.isEmpty()) {
            ToastUtil.show(WordUtil.getString(R.string.no_music));
            return;
        }
        new AlertDialog.Builder(mContext).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = names.get(which);
                mPushFragment.playMusic(mRoot, name, readLrc(AppConfig.MUSIC_PATH + name + ".lrc"));
            }
        }).show();
    }

    /**
     * Returns a bean even when the file is missing or reading fails, just without lyrics;
     * otherwise the whole file is decoded as UTF-8.
     */
    private LiveLrcBean readLrc(String path) {
        LiveLrcBean bean = new LiveLrcBean();
        if (new File(path).isFile()) {
            // try-with-resources closes the stream on both the success and the failure path.
            try (InputStream in = new FileInputStream(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                bean.setLrc(out.toString("UTF-8"));
            } catch (IOException e) {
                L.e("歌词读取失败------->" + e);
            }
        }
        return bean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter and socket are released first, then the server is told the room is off
        // air; this also runs when a push error finished the activity.
        mLinkMicPresenter.release();
        SocketUtil.getInstance().close();
        changeLive(0);
    }
}
