package com.welrara.phonelive.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Response;
import com.welrara.phonelive.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器接口: GET host/服务名?参数, 回复 {code, msg, info:[...]}
 */
public class HttpUtil {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * 直播分类
     */
    public static void getLivecate(HttpCallback callback) {
        request("Live.getLivecate", callback);
    }

    /**
     * 某人的视频列表, page 从 1 开始
     */
    public static void getHomeVideo(String touid, int page, HttpCallback callback) {
        request("Video.getHomeVideo", callback, "uid", AppConfig.getInstance().getUid(), "touid", touid, "p", page);
    }

    /**
     * 首页热门: info[0] 有 slide(分类) lives shows kinds list
     */
    public static void getHot(HttpCallback callback) {
        request("Home.getHot", callback);
    }

    /**
     * 附近: info[0] 有 lives 和 videos, 近的在前
     */
    public static void getNearby(HttpCallback callback) {
        request("Home.getNearby", callback, "uid", AppConfig.getInstance().getUid());
    }

    /**
     * 某分类的直播间
     */
    public static void getClassLive(String liveclassid, HttpCallback callback) {
        request("Live.getClassLive", callback, "liveclassid", liveclassid);
    }

    /**
     * 全部直播间
     */
    public static void getAllLive(HttpCallback callback) {
        request("Live.getAllLive", callback);
    }

    private static void request(String service, final HttpCallback callback, Object... params) {
        StringBuilder sb = new StringBuilder(AppConfig.getHost()).append('/').append(service);
        try {
            for (int i = 0; i < params.length; i += 2) {
                sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final String url = sb.toString();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonBean bean = JSON.parseObject(get(url), JsonBean.class);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(bean);
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Response<JsonBean> response = new Response<>();
                            response.setException(e);
                            callback.onError(response);
                            callback.onFinish();
                        }
                    });
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
