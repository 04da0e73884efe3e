/*
 * Only orderId and promotion can change after construction; every other field is final.
 */
package com.xd.sdk.payment.entities;

/**
 * The order a native pay channel works on; orderId is filled with the server's trade number.
 */
public class LegacyOrderInfo {
    public String orderId;
    public final String productId;
    public final String roleId;
    public final String serverId;
    public final String ext;
    public final int orderType;
    public final int subOrderType;
    public final String gameOrderId;
    /**
     * Not final, so it may be set after the order is built.
     */
    public boolean promotion;

    /**
     * Each argument is stored as given in the field of the same name; nothing is checked, so nulls
     * pass through.
     */
    public LegacyOrderInfo(String orderId, String productId, String roleId, String serverId, String ext,
                           int orderType, int subOrderType, String gameOrderId, boolean promotion) {
        this.orderId = orderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.orderType = orderType;
        this.subOrderType = subOrderType;
        this.gameOrderId = gameOrderId;
        this.promotion = promotion;
    }
}
