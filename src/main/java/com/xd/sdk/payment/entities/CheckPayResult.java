package com.xd.sdk.payment.entities;

/**
 * Server answer to an order creation: the trade number, the pay URL of CN channels, the Alipay
 * environment (1 sandbox), and for QR orders the polling period (s) and expiry (epoch ms).
 */
public class CheckPayResult {
    public String tradeNo;
    public String payUrl;
    public int paymentEnvCode;
    public int pollingTime;
    public long timeExpire;
}
