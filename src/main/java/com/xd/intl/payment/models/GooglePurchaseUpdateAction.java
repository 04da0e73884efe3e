package com.xd.intl.payment.models;

import com.android.billingclient.api.j_2;
import com.android.billingclient.api.t;
import com.xd.intl.common.model.Action;

/**
 * Google支付SDK异步回调
 */
public class GooglePurchaseUpdateAction extends Action {

    public final j_2 billingResult;
    public final t purchase;

    /**
     * Both values are stored as given; neither is checked for null here.
     */
    public GooglePurchaseUpdateAction(j_2 billingResult, t purchase) {
        this.billingResult = billingResult;
        this.purchase = purchase;
    }
}
