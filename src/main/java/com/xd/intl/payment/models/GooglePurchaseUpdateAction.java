/*
 * Action carrying one Google Play Billing update, the billing result plus the purchase it
 * concerns; both fields are final and set only by the constructor.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.xd.intl.common.model.Action;

/**
 * Google支付SDK异步回调
 */
public class GooglePurchaseUpdateAction extends Action {

    public final BillingResult billingResult;
    public final Purchase purchase;

    public GooglePurchaseUpdateAction(BillingResult billingResult, Purchase purchase) {
        this.billingResult = billingResult;
        this.purchase = purchase;
    }
}
