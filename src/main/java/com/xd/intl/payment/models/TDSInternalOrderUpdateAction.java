/*
 * Order update action that adds a legacy order's info to the page reference inherited from
 * TDSPurchaseUpdateAction; the constructor sets both, and the info is final.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.sdk.payment.entities.LegacyOrderInfo;

import java.lang.ref.WeakReference;

public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {

    public final LegacyOrderInfo orderInfo;


    public TDSInternalOrderUpdateAction(WeakReference<Activity> contextWeakReference, LegacyOrderInfo orderInfo) {
        super(contextWeakReference);
        this.orderInfo = orderInfo;
    }
}
