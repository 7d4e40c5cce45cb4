/*
 * Singleton entry point that prepares the SDK. Both init variants store the application context,
 * copy bundled assets, then hand a key to the native JniMethod.init and record its result code in
 * the shared InitStatus. init asks the auth server for that key on a NetClient worker thread, so
 * the status is filled in after init has returned. initOffline skips the network and passes the
 * license straight to native code. getContext stays null until one of them runs, and BeautyPrefs
 * depends on it.
 */
package cn.lanratra.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import cn.lanratra.sdk.bean.InitStatus;
import cn.lanratra.sdk.library.JniMethod;
import cn.lanratra.sdk.net.NetClient;
import cn.lanratra.sdk.util.AssetCopier;

import org.json.JSONException;
import org.json.JSONObject;

public class TiSDK {

    private final String logTag = "TiSDK";
    private Context appContext;
    private InitStatus status;

    @SuppressLint("StaticFieldLeak")
    private static TiSDK instance = new TiSDK();

    private TiSDK() {
        status = new InitStatus();
    }

    public static TiSDK getInstance() {
        return instance;
    }

    @Keep
    public static String getModelPath(Context context) {
       return SdkConfig.getModelDir(context);
    }

    @Keep
    public static String getStickerPath(Context context) {
        return SdkConfig.getStickerDir(context);}

    @Keep
    public static void init(@NonNull String license, @NonNull Context context) {
        instance.appContext = context.getApplicationContext();
        // The model tree is copied synchronously here, so in initOffline the model files are in
        // place before native init reads the base folder.
        AssetCopier.preloadAssets(instance.appContext);
        NetClient.getInstance().fetchEncryptKey(license, new NetClient.AuthCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 10001 forwards the server's body to native init; any other code
                    // sets status -102 and native init is not called.
                    if (code != 10001) {
                        instance.status.setStatus(-102);
                    } else {
                        String body = jsonObject.getString("body");
                        instance.status.setStatus(JniMethod.init(body, instance.appContext, SdkConfig.getBaseDir(instance.appContext)));
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing field takes the same path as a failed request:
                    // native init runs with a null key.
                    instance.status.setStatus(JniMethod.init(null, instance.appContext, SdkConfig.getBaseDir(instance.appContext)));
                }
            }

            @Override
            public void onFailure() {
                instance.status.setStatus(JniMethod.init(null, instance.appContext, SdkConfig.getBaseDir(instance.appContext)));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Keep
    public static void initOffline(String license, Context context) {
        instance.appContext = context.getApplicationContext();
        AssetCopier.preloadAssets(instance.appContext);
        instance.status.setStatus(JniMethod.init(license, instance.appContext, SdkConfig.getBaseDir(instance.appContext)));
    }

    @Keep
    public static void setLog(boolean enable) {
        SdkConfig.logEnabled = enable;
    }

    public Context getContext() {
        return appContext;
    }

    public InitStatus getInitStatus() {
        return status;
    }
}
