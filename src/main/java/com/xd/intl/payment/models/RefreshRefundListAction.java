package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;

/**
 * 刷新网页支付账单列表
 */
public class RefreshRefundListAction extends Action {
}
