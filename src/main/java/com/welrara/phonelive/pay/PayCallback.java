/*
 * Reports a recharge outcome: success with a coin amount, or failure.
 */
package com.welrara.phonelive.pay;

/**
 *  充值成功失败回调
 */

public interface PayCallback {
    void onSuccess(int coin);
    void onFailuer();
}
