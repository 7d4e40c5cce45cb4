// Stands in for the HTTP library's response holder: only the failure cause that HttpUtil hands
// to HttpCallback.onError.
package com.lzy.okgo.model;

public class Response<T> {

    private Throwable exception;

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
