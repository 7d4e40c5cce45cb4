package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class GetUserInfoListCallback extends BasicCallback {
    public GetUserInfoListCallback() {
        this(true);
    }

    public GetUserInfoListCallback(boolean runInUIThread) {
        super(runInUIThread);
    }

    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(int responseCode, String responseMessage, Object data) {
        gotResult(responseCode, responseMessage, (List<UserInfo>) data);
    }
}
