package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

/** The signed-in user's account was deleted. */
public class UserDeletedEvent {
    private final UserInfo myInfo;

    public UserDeletedEvent(UserInfo myInfo) {
        this.myInfo = myInfo;
    }
}
