package com.welrara.phonelive;

import android.os.Environment;

import signin.SignedInUser;

/**
 * Signed-in user state and app settings. The back-end host is the setting "phonelive.host", the
 * live room's socket server (host:port) the setting "phonelive.socket".
 */
public class AppConfig {

    //背景音乐 .mp3 所在目录
    public static final String MUSIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/phonelive/music/";

    private static AppConfig sInstance;
    private boolean mIMLogined;

    public static AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    public static String getHost() {
        // Without the property, the host defaults to local port 8080 and the socket server to port
        // 8081.
        return System.getProperty("phonelive.host", "http://127.0.0.1:8080");
    }

    public static String getSocket() {
        return System.getProperty("phonelive.socket", "127.0.0.1:8081");
    }

    /**
     * The uid always comes from SignedInUser and is never cached here.
     */
    public String getUid() {
        return SignedInUser.getUid();
    }

    public boolean isIMLogined() {
        return mIMLogined;
    }
}
