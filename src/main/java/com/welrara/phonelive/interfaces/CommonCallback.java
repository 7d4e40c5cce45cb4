/*
 * Delivers a result of type T; by default no loading dialog is shown or created.
 */
package com.welrara.phonelive.interfaces;

import android.app.Dialog;

/**
 *  通用Callback
 */

public abstract class CommonCallback<T> {

    public abstract void callback(T t);

    public boolean showLoadingDialog() {
        return false;
    }

    public Dialog createLoadingDialog() {
        return null;
    }
}
