package com.welrara.phonelive;

import android.app.Application;

/**
 * The Application; its instance serves code that has no Context of its own.
 */
public class AppContext extends Application {

    /**
     * This is set in onCreate and stays null until the Application has been created.
     */
    public static AppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
