/*
 * Reports a download's start, numeric progress, success or error, and finish.
 */
package com.welrara.phonelive.interfaces;

public interface DownloadCallback {

    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onError();

    void onFinish();

}
