/*
 * Reports an asynchronous payment outcome as either a typed success result or an XDGError.
 */
package com.xd.sdk.payment.callback;

import com.xd.intl.common.base.XDGError;

public interface PaymentResultCallback<DATA> {

    /**
     * 支付成功
     */
    void onSuccess(DATA result);

    /**
     * 支付失败
     *
     * @param error 错误信息
     */
    void onError(XDGError error);

}
