/*
 * Builds server request URLs and runs them. Each public method names a service and hands key/value
 * pairs to request, which URL-encodes them, fetches the URL with HttpURLConnection on a cached
 * thread pool, parses the reply into a JsonBean and posts the result to the main thread. There
 * onResult then onFinish run, or onError then onFinish if fetching or parsing threw. Most calls
 * add the current uid from AppConfig.
 */
package com.welrara.phonelive.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Response;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.interfaces.CommonCallback;
import com.welrara.phonelive.utils.ToastUtil;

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

    /**
     * A cached pool hands each request an idle or new thread, so concurrent requests do not queue
     * behind each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so every callback runs on the UI thread.
     */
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
        // page is sent as parameter p; request turns the int into text with String.valueOf.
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

    /**
     * 开播: 服务器建好房间, 回复 push (推流地址), pull (播放地址), stream (流名)
     */
    public static void createRoom(String liveclassid, HttpCallback callback) {
        request("Live.createRoom", callback, "uid", AppConfig.getInstance().getUid(), "liveclassid", liveclassid);
    }

    /**
     * 推流已开始 (status 1) 房间改成直播中, 直播结束 (status 0) 改成不在直播
     */
    public static void changeLive(String stream, int status, HttpCallback callback) {
        // The int status becomes "1" or "0" in the URL.
        request("Live.changeLive", callback, "uid", AppConfig.getInstance().getUid(), "stream", stream, "status", status);
    }

    /**
     * 进房间前检查主播是否在直播, 回复房间 (LiveBean)
     */
    public static void checkLive(String liveuid, String stream, HttpCallback callback) {
        request("Live.checkLive", callback, "uid", AppConfig.getInstance().getUid(), "liveuid", liveuid, "stream", stream);
    }

    /**
     * 观众连麦用的推流和播放地址, 回复 LinkMicBean
     */
    public static void getLinkMicStream(String liveuid, HttpCallback callback) {
        request("Live.getLinkMicStream", callback, "uid", AppConfig.getInstance().getUid(), "liveuid", liveuid);
    }

    /**
     * 连麦混流
     */
    public static void mergeVideoStream(String mergeparams, HttpCallback callback) {
        request("Live.mergeVideoStream", callback, "uid", AppConfig.getInstance().getUid(), "mergeparams", mergeparams);
    }

    /**
     * 视频详情, 带当前用户的点赞/关注/踩状态
     */
    public static void getVideoInfo(String videoid, HttpCallback callback) {
        request("Video.getVideoInfo", callback, "uid", AppConfig.getInstance().getUid(), "videoid", videoid);
    }

    /**
     * 点赞, 再点取消
     */
    public static void setLike(String videoid, HttpCallback callback) {
        request("Video.addLike", callback, "uid", AppConfig.getInstance().getUid(), "videoid", videoid);
    }

    /**
     * 踩
     */
    public static void setVideoStep(String videoid, HttpCallback callback) {
        request("Video.addStep", callback, "uid", AppConfig.getInstance().getUid(), "videoid", videoid);
    }

    /**
     * 关注某人, 再点取消; 回调 1 = 已关注
     */
    public static void setAttention(String touid, CommonCallback<Integer> callback) {
        // Wraps the caller's callback so it receives only the isattent integer; failed replies
        // toast msg and never call it.
        request("User.setAttent", attentionCallback(callback), "uid", AppConfig.getInstance().getUid(), "touid", touid);
    }

    /**
     * 关注视频的作者
     */
    public static void setVideoAttention(String videoid, CommonCallback<Integer> callback) {
        request("Video.setAttent", attentionCallback(callback), "uid", AppConfig.getInstance().getUid(), "videoid", videoid);
    }

    private static HttpCallback attentionCallback(final CommonCallback<Integer> callback) {
        return new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // getIntValue yields 0 when isattent is missing.
                    callback.callback(JSON.parseObject(info[0]).getIntValue("isattent"));
                } else {
                    ToastUtil.show(msg);
                }
            }
        };
    }

    /**
     * 视频的评论
     */
    public static void getVideoComments(String videoid, HttpCallback callback) {
        request("Video.getComments", callback, "videoid", videoid);
    }

    /**
     * 发评论
     */
    public static void setComment(String videoid, String content, HttpCallback callback) {
        request("Video.setComment", callback, "uid", AppConfig.getInstance().getUid(), "videoid", videoid, "content", content);
    }

    /**
     * 分享数加一
     */
    public static void addShare(String videoid, HttpCallback callback) {
        request("Video.addShare", callback, "uid", AppConfig.getInstance().getUid(), "videoid", videoid);
    }

    private static void request(String service, final HttpCallback callback, Object... params) {
        // With videoid 12, the service Video.getComments gives host/Video.getComments?videoid=12.
        StringBuilder sb = new StringBuilder(AppConfig.getHost()).append('/').append(service);
        try {
            // params must alternate key and value; an odd count makes params[i + 1] throw
            // ArrayIndexOutOfBoundsException on the caller's thread before anything is sent.
            for (int i = 0; i < params.length; i += 2) {
                // Only values are URL-encoded and keys go in as given; a value "a b" becomes
                // "a+b".
                sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is a charset every Java runtime must support, so the checked exception is not
            // expected here and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        final String url = sb.toString();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network errors, an HTTP error status raised by getInputStream and malformed
                    // JSON all end up in the catch below.
                    final JsonBean bean = JSON.parseObject(get(url), JsonBean.class);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both calls sit in the same posted task, so onFinish always follows
                            // onSuccess.
                            callback.onResult(bean);
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An OkGo Response is built only to carry the exception in the onError
                            // signature.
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
        // Each timeout is 10 seconds: one for connecting, and one for each blocked read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // All bytes are collected before decoding, so multi-byte UTF-8 characters split across
            // 4096-byte reads still decode correctly.
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading throws, so the connection is released.
            conn.disconnect();
        }
    }
}
