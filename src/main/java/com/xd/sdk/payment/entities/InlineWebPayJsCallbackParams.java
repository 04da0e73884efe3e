package com.xd.sdk.payment.entities;

/**
 * What the in-page web pay sends when the user submits an order: the chosen channel and product
 * with its price.
 */
public class InlineWebPayJsCallbackParams {
    public int channelType;
    public String subChannelCode;
    public String currency;
    public String region;
    public String productSkuCode;
    public String price;
    public String priceAmountMicros;
}
