/*
 * Base class for a pay channel task. Subclasses supply a channel name, a channel type and
 * goRealPay, which opens payment for a given pay URL. The base keeps a purchase event bean through
 * final accessors that subclasses cannot override.
 */
package com.xd.sdk.payment.api;

import android.app.Activity;

import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean;

public abstract class AbsPayTask {
    private XDGPurchaseEventParametersBean purchaseEventParametersBean;

    public final XDGPurchaseEventParametersBean getPurchaseEventParametersBean() {
        return purchaseEventParametersBean;
    }

    public final void setPurchaseEventParametersBean(XDGPurchaseEventParametersBean purchaseEventParametersBean) {
        this.purchaseEventParametersBean = purchaseEventParametersBean;
    }

    public abstract String getPayChannelName();

    public abstract int getPayChannelType();

    /**
     * 拉起支付
     */
    public abstract void goRealPay(Activity activity, String payURL, LegacyPaymentCallback<Object> onPaymentCallback);
}
