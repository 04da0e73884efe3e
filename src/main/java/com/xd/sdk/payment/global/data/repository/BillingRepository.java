package com.xd.sdk.payment.global.data.repository;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.xd.sdk.payment.global.model.PurchaseUpdateResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Wraps the Google Play Billing client with reactive results. Consuming makes a one-time product
 * purchasable again; acknowledging keeps it owned.
 */
public interface BillingRepository {

    /**
     * 连接Google Play
     */
    Flowable<BillingClient> connect();

    /**
     * 监听支付状态更新
     */
    Observable<PurchaseUpdateResult> observerPurchaseUpdated();

    /**
     * 查询商品详情
     *
     * @param productIds  商品ID
     * @param productType 商品类型
     */
    Single<QueryProductDetailsResult> queryProductDetailsAsync(List<String> productIds, String productType);

    /**
     * 查询订单
     *
     * @param productType 商品类型
     */
    Single<List<Purchase>> queryPurchasesAsync(String productType);

    /**
     * 拉起Google Play支付页面
     *
     * @param activity          上下文
     * @param billingFlowParams Billing快捷支付参数
     */
    Single<BillingResult> launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams);

    /**
     * 使用 Play 结算库承认购买，验证购买
     *
     * @param purchaseToken 购物token
     */

    Single<String> acknowledgePurchase(String purchaseToken);

    /**
     * @param purchaseToken 购买token
     */
    Single<String> consumeAsync(String purchaseToken);

    /**
     * The returned BillingConfig carries the country code of the user's Play account.
     */
    Single<BillingConfig> getBillingConfigAsync();
}
