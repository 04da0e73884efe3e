/*
 * Order status update carrying purchase details and an int status alongside the inherited weak
 * page reference; both new fields are final, and the constructor hands the reference to the
 * superclass.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.payment.entities.PurchaseDetails;

import java.lang.ref.WeakReference;

/**
 * 订单状态更新
 */
public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {

    public final PurchaseDetails purchaseDetails;
    public final int orderStatus;

    public TDSOrderUpdateAction(WeakReference<Activity> contextWeakReference, PurchaseDetails purchaseDetails, int orderStatus) {
        super(contextWeakReference);
        this.purchaseDetails = purchaseDetails;
        this.orderStatus = orderStatus;
    }
}
