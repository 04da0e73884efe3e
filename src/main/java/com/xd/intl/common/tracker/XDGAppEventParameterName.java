/*
 * Defines the parameter-map keys for purchase events. XDGTrackerManager.trackPurchaseEvent puts
 * the order, product, revenue, currency and quantity under these keys before tracking.
 */
package com.xd.intl.common.tracker;

public class XDGAppEventParameterName {
    // 币类型
    public static final String EVENT_PARAM_CURRENCY = "xdg_key_currency";
    // 订单id
    public static final String EVENT_PARAM_ORDER_ID = "xdg_key_order_id";
    // 商品id
    public static final String EVENT_PARAM_PRODUCT_ID = "xdg_key_product_id";
    // 交易收入
    public static final String EVENT_PARAM_REVENUE = "xdg_key_revenue";
    // 购买商品数量
    public static final String EVENT_PARAM_QUANTITY = "xdg_key_quantity";
}
