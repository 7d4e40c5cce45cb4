/*
 * Singleton HTTP client that posts JSON to the auth endpoint and reports through AuthCallback.
 * fetchEncryptKey builds the URL and body, postAsync queues the work on a fixed pool, and postJson
 * performs the blocking request on a pool thread. There it calls onSuccess with the body or
 * onFailure, followed by onComplete; the callback therefore runs on a worker thread, never on the
 * caller's.
 */
package cn.lanratra.sdk.net;

import cn.lanratra.sdk.util.TiLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetClient {

    private final String logTag = "TiNet";

    public static synchronized NetClient getInstance() {
        return instance;
    }

    private static NetClient instance = new NetClient();

    private NetClient() {
    }

    /**
     * Up to five requests run at once; further ones wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    public interface AuthCallback {
        void onSuccess(String jsonStr);

        void onFailure();

        void onComplete();
    }

    /**
     * Buffers the whole response until end of stream, then decodes it with the platform default
     * charset via ByteArrayOutputStream.toString().
     */
    private String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();
        String state = bos.toString();
        bos.close();
        return state;
    }

    private void postJson(String url, String params, AuthCallback callback) {
        try {
            URL serverUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
            // Only connecting is bounded at 3000 ms; reading the response uses the connection's
            // default timeout.
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charset", "UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(params.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            // Sends the request and blocks until the status line arrives.
            int responseCode = connection.getResponseCode();
            TiLogger.debug(logTag, responseCode);
            // Only exactly 200 counts as success; any other code, including other 2xx codes, goes
            // to onFailure.
            if (responseCode == 200) {
                callback.onSuccess(readStream(connection.getInputStream()));
                callback.onComplete();
            } else {
                callback.onFailure();
                callback.onComplete();
            }
        } catch (Exception e) {
            TiLogger.error(logTag, "failed connect to auth server after 3000ms,check your net status!");
            callback.onFailure();
            callback.onComplete();
        }
    }

    public void fetchEncryptKey(String license, AuthCallback callback) {
        // The system property lanratra.auth.url, when set, replaces the default endpoint.
        String url = System.getProperty("lanratra.auth.url", "http://203.0.113.10:2000/api/v1/auth/getEncryptKey");
        // quote escapes the license so the body stays valid JSON, e.g. a"b is sent as
        // {"license":"a\"b"}.
        String params = "{\"license\":" + JSONObject.quote(license) + "}";
        postAsync(url, params, callback);
    }

    public void postAsync(final String url, final String params, final AuthCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postJson(url, params, callback);
            }
        });
    }
}
