/*
 * Base for the IM request tasks. A subclass gives a path, params and onReply. execute runs run
 * either on the caller's thread or on a shared pool. run posts the params through call, passes the
 * reply's data text to onReply and then reports the code, description and result to the callback
 * exactly once. call and download are also usable as static helpers.
 */
package cn.jpush.im.android.tasks;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the IM server, whose address is the setting {@code jmessage.server} (host:port).
 * The request is a JSON POST to /v1/&lt;path&gt;; the reply is {"code":int,"desc":string,"data":...},
 * code 0 meaning success. The result goes to the callback, in the background unless sync.
 */
public abstract class ServerRequest {
    /**
     * Used for transport errors, replies that cannot be parsed, non-200 downloads and any other
     * exception thrown in run.
     */
    public static final int ERR_NETWORK = 871999;
    /**
     * A cached pool grows a thread per concurrent request, built by the default factory.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final String TAG = "ServerRequest";

    private final String path;
    protected final BasicCallback callback;
    private final boolean sync;

    protected ServerRequest(String path, BasicCallback callback, boolean sync) {
        this.path = path;
        this.callback = callback;
        this.sync = sync;
    }

    /** The request's parameters (a JSON object). */
    protected abstract Map<String, Object> params();

    /** Turns the reply's data into the callback's result and keeps locally what the SDK keeps of it. */
    protected abstract Object onReply(String data) throws Exception;

    public void execute() {
        if (sync) {
            // With sync, the whole request and the callback complete before execute returns.
            run();
        } else {
            POOL.execute(this::run);
        }
    }

    private void run() {
        int code;
        String desc;
        Object result = null;
        try {
            Reply reply = call(path, params());
            // The data element is turned back into JSON text for onReply. A reply with no data
            // gives the text "null".
            result = onReply(String.valueOf(reply.data));
            // Read only after onReply returns. If onReply throws, the generic catch reports
            // ERR_NETWORK even though the server answered with code 0.
            code = reply.code;
            desc = reply.desc;
        } catch (Failure f) {
            code = f.code;
            desc = f.getMessage();
        } catch (Exception e) {
            Logger.error(TAG, path + " failed", e);
            code = ERR_NETWORK;
            desc = String.valueOf(e);
        }
        // Reached on every path. Any failure leaves result null.
        FeatureSwitch.invokeCallback(callback, code, desc, result);
    }

    private static String baseUrl() {
        return "http://" + System.getProperty("jmessage.server", "127.0.0.1:9090") + "/v1/";
    }

    /** Sends one request and returns its successful reply. */
    public static Reply call(String path, Object params) throws Failure {
        try {
            HttpURLConnection conn = open(path);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JsonUtil.toJson(params).getBytes(StandardCharsets.UTF_8));
            }
            // Bodies of 4xx and 5xx responses are read too, so a server error with a JSON code and
            // desc still reaches the checks below.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can return null, leaving the body empty.
            if (in != null) {
                copy(in, body);
            }
            Reply reply = JsonUtil.fromJson(body.toString("UTF-8"), Reply.class);
            // When parsing yields null, the HTTP status goes into the description.
            if (reply == null) {
                throw new Failure(ERR_NETWORK, "bad reply from " + path + ": HTTP " + conn.getResponseCode());
            }
            if (reply.code != 0) {
                // Only replies with code 0 are ever returned; any other code becomes a Failure
                // carrying the server's code and desc.
                throw new Failure(reply.code, reply.desc);
            }
            return reply;
        } catch (IOException e) {
            // Connect, read and write I/O errors all map to ERR_NETWORK.
            throw new Failure(ERR_NETWORK, String.valueOf(e));
        }
    }

    /** Fetches a file from the server (GET /v1/&lt;path&gt;) into the target. */
    public static void download(String path, File target) throws Failure {
        try {
            HttpURLConnection conn = open(path);
            // Anything other than 200 fails before the target file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Failure(ERR_NETWORK, "HTTP " + conn.getResponseCode() + " for " + path);
            }
            // The mkdirs result is ignored; if the directory cannot be made, opening the output
            // stream fails instead.
            target.getParentFile().mkdirs();
            // Both streams are closed even if copying fails, which can leave a partial file
            // behind.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        } catch (IOException e) {
            throw new Failure(ERR_NETWORK, String.valueOf(e));
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        // Connect times out after 5 s and reads after 15 s; both surface as IOException and so as
        // ERR_NETWORK.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        // Sent on every request and download, identifying the app and the current user.
        conn.setRequestProperty("X-App-Key", JCoreInterface.getAppKey());
        conn.setRequestProperty("X-Uid", String.valueOf(SessionManager.getMyUid()));
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Filled from the reply JSON by field name. data stays a parsed tree until run turns it back
     * into text.
     */
    public static final class Reply {
        public int code;
        public String desc;
        public JsonElement data;
    }

    /** A request that failed: the server's code and description, or ERR_NETWORK. */
    public static final class Failure extends Exception {
        /**
         * Either the server's non-zero code or ERR_NETWORK.
         */
        public final int code;

        public Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }
}
