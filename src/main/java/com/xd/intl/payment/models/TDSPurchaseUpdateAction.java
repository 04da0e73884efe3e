/*
 * Base action for XD purchase updates; because the Activity is held only weakly it can be
 * collected, so handlers must check get() for null before use.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.common.model.Action;

import java.lang.ref.WeakReference;

/**
 * XD支付状态更新基类
 * {@link #contextWeakReference} 当前页面弱引用
 */
public class TDSPurchaseUpdateAction extends Action {

    public WeakReference<Activity> contextWeakReference;

    public TDSPurchaseUpdateAction(WeakReference<Activity> contextWeakReference) {
        this.contextWeakReference = contextWeakReference;
    }
}
