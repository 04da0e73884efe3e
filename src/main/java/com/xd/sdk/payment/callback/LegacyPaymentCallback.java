package com.xd.sdk.payment.callback;

import com.xd.intl.payment.wallet.XDGPaymentResult;
import com.xd.sdk.payment.entities.LegacyOrderInfo;

/**
 * Result of a native pay channel (60000 success, 60010 cancel, other codes failure). A result goes
 * to the inner callback first, then to onPaymentCallback.
 */
public abstract class LegacyPaymentCallback<T> {
    public LegacyOrderInfo originOrderInfo;
    private InnerCallback<T> innerCallback;

    public abstract void onPaymentCallback(XDGPaymentResult result, T data);

    public void onPaymentCallbackReal(XDGPaymentResult result, T data) {
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, data);
        }
        onPaymentCallback(result, data);
    }

    public void fillOrderInfo(LegacyOrderInfo orderInfo) {
        originOrderInfo = orderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    public interface InnerCallback<T> {
        void onPaymentCallback(XDGPaymentResult result, T data);
    }
}
