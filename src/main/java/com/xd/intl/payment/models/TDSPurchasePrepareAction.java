package com.xd.intl.payment.models;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 商品支付之前，用于初始化某些资源
 * {@link #stage} 0表示即将拉商品列表
 * {@link #stage} 1表示即将初始化客户端
 * {@link #contextWeakReference} 当前页面弱引用
 */
public class TDSPurchasePrepareAction extends TDSPurchaseUpdateAction {

   /**
    * Only 0 and 1 are documented; the constructor stores any value without checking it.
    */
   public int stage;
    public TDSPurchasePrepareAction(WeakReference<Activity> contextWeakReference, int stage) {
        super(contextWeakReference);
        this.stage = stage;
    }
}
