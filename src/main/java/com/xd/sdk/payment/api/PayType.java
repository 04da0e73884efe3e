/*
 * Declares source-only string constants that name three pay types. The annotation is discarded
 * after compilation, and each interface field copies its value from the Companion singleton.
 */
package com.xd.sdk.payment.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支付类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PayType {
  String ALIPAY = Companion.ALIPAY;
  String WECHAT_PAY = Companion.WECHAT_PAY;
  String CLOUD_QUICK_PAY = Companion.CLOUD_QUICK_PAY;
  Companion COMPANION = Companion.$$INSTANCE;

  final class Companion {
    public static final String ALIPAY = "Alipay";
    public static final String WECHAT_PAY = "WeChatPay";
    public static final String CLOUD_QUICK_PAY = "CloudQuickPay";

    static final Companion $$INSTANCE = new Companion();

    private Companion() {
    }
  }
}
