package cn.jpush.im.android.api;

import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.api.BasicCallback;

/** The app's entry point for contacts. */
public final class ContactManager {

    public static void getFriendList(BasicCallback callback) {
        new GetFriendListTask(callback, false).execute();
    }
}
