package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

/** The signed-in user's login state changed. */
public class LoginStateChangeEvent {
    private final UserInfo myInfo;
    private final Reason reason;

    public enum Reason {
        user_logout, user_deleted, user_password_change
    }

    public LoginStateChangeEvent(UserInfo myInfo, Reason reason) {
        this.myInfo = myInfo;
        this.reason = reason;
    }
}
