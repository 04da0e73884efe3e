/*
 * Plain Action payload for consuming a purchase; the only constructor assigns all three public
 * fields, so the delay initializer of 0 is always overwritten by its argument.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.Purchase;
import com.xd.intl.common.model.Action;

/**
 * 站内订单消耗
 * {@link #xdOrderId} 带上发生变更的XD订单号
 * {@link #purchase} 携带这个订单
 * {@link #delay} 表示延迟调起
 */
public class ConsumePurchaseAction extends Action {

    public String xdOrderId;
    public Purchase purchase;
    public int delay = 0;

    public ConsumePurchaseAction(String xdOrderId, Purchase purchase, int delay) {
        this.xdOrderId = xdOrderId;
        this.purchase = purchase;
        this.delay = delay;
    }
}
