package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.payment.entities.XDGOrderInfo;

import java.lang.ref.WeakReference;

public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {

    public final XDGOrderInfo orderInfo;


    /**
     * The page reference goes to the base class; orderInfo is final and set once.
     */
    public TDSInternalOrderUpdateAction(WeakReference<Activity> contextWeakReference, XDGOrderInfo orderInfo) {
        super(contextWeakReference);
        this.orderInfo = orderInfo;
    }
}
