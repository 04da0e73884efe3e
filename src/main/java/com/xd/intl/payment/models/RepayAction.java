/*
 * Action carrying the refund-list entry whose order is to be paid again; the field stays public
 * and reassignable.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;
import com.xd.intl.payment.entities.RefundDetails;

/**
 * 再次发起订单支付
 */
public class RepayAction extends Action {

    public RefundDetails refundDetails;

    public RepayAction(RefundDetails refundDetails) {
        this.refundDetails = refundDetails;
    }
}
