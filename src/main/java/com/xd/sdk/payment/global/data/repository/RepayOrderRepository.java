/*
 * Exposes one RxJava Single call that emits a list of RepayOrderItem or an error.
 */
package com.xd.sdk.payment.global.data.repository;

import com.xd.sdk.payment.global.model.RepayOrderItem;

import io.reactivex.Single;

import java.util.List;

public interface RepayOrderRepository {

    /**
     * 获取补单的订单列表
     */
    Single<List<RepayOrderItem>> fetchRefundList();
}
