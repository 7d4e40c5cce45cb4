package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, video, file, location, prompt, custom, eventNotification, unknown
}
