/*
 * One shared Gson instance serves every call. Both fromJson variants go through parse, which turns
 * null input or any runtime parse error into a null result. toJson and toJsonTree let their
 * exceptions propagate.
 */
package cn.jpush.im.android.e;

import com.google.gson.jpush.Gson;
import com.google.gson.jpush.JsonElement;
import com.google.gson.jpush.reflect.TypeToken;

import java.lang.reflect.Type;

/** JSON (de)serialisation; text that does not parse gives null. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();


    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static JsonElement toJsonTree(Object src) {
        return GSON.toJsonTree(src);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return parse(json, cls);
    }

    public static <T> T fromJson(String json, TypeToken<T> token) {
        return parse(json, token.getType());
    }

    private static <T> T parse(String json, Type type) {
        // Checked first, so null input never reaches Gson.
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.warn("JsonUtil", "cannot parse " + json + ": " + e);
            return null;
        }
    }
}
