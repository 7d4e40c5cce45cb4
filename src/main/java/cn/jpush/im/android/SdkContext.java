package cn.jpush.im.android;

import android.content.Context;

/** The application Context the SDK works in (databases, files, notifications). */
public class SdkContext {
    public static volatile Context appContext;
}
