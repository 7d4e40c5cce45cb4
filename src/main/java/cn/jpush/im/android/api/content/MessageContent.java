package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.e.JsonUtil;

import com.google.gson.jpush.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/** Message body; location, custom and unknown bodies are plain instances of this class. */
public class MessageContent {
    protected transient ContentType contentType;
    private Map<String, Object> extras;

    public ContentType getContentType() {
        return contentType;
    }

    public void setNumberExtra(String key, Number value) {
        putExtra(key, value);
    }

    public void setStringExtra(String key, String value) {
        putExtra(key, value);
    }

    public void setBooleanExtra(String key, Boolean value) {
        putExtra(key, value);
    }

    public void setExtras(Map<String, String> map) {
        extras = new LinkedHashMap<String, Object>(map);
    }

    public Object getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    private synchronized void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new LinkedHashMap<>();
        }
        extras.put(key, value);
    }

    /** Builds the body class that matches the type from the body's JSON; null when it does not parse. */
    public static MessageContent fromJson(JsonElement json, ContentType type) {
        Class<? extends MessageContent> cls;
        switch (type) {
            case text:
                cls = TextContent.class;
                break;
            case prompt:
                cls = PromptContent.class;
                break;
            case image:
            case voice:
            case video:
            case file:
                cls = MediaContent.class;
                break;
            default:
                cls = MessageContent.class;
                break;
        }
        MessageContent content = JsonUtil.fromJson(String.valueOf(json), cls);
        if (content != null) {
            content.contentType = type;
        }
        return content;
    }
}
