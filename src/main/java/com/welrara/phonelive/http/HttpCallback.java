/*
 * Base callback driven by HttpUtil: onResult unpacks a JsonBean into onSuccess and substitutes an
 * empty array for null info, so implementations read info.length without a null check.
 */
package com.welrara.phonelive.http;

import com.lzy.okgo.model.Response;
import com.welrara.phonelive.utils.L;

/**
 * 请求回调, 都在主线程: 成功时 onSuccess, 失败时 onError, 之后总是 onFinish
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    /**
     * By default only logs the exception.
     */
    public void onError(Response<JsonBean> response) {
        L.e("http error----->" + response.getException());
    }

    public void onFinish() {
    }

    void onResult(JsonBean bean) {
        onSuccess(bean.getCode(), bean.getMsg(), bean.getInfo() != null ? bean.getInfo() : new String[0]);
    }
}
