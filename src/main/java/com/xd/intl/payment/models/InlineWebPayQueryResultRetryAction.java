package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;

/**
 * 网页支付轮询支付结果
 */
public class InlineWebPayQueryResultRetryAction extends Action {
}
