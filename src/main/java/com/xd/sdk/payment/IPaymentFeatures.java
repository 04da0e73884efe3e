/*
 * Declares the payment entry points, and each one reports asynchronously through a
 * PaymentResultCallback rather than a return value. The super-bounded callback types let a caller
 * pass a callback typed for a supertype of the result, such as Object. Paying and pending-purchase
 * handling take an Activity, but the queries do not.
 */
package com.xd.sdk.payment;

import android.app.Activity;

import com.xd.sdk.payment.api.XDGPaymentParams;
import com.xd.sdk.payment.callback.PaymentResultCallback;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.entities.XDGPendingPurchase;
import com.xd.sdk.payment.entities.XDGProductInfo;

import java.util.List;

public interface IPaymentFeatures {

  void payWithParams(Activity activity, XDGPaymentParams paymentParams, PaymentResultCallback<? super XDGOrderInfo> callback);

  void queryWithProductIds(List<String> productIds, PaymentResultCallback<? super List<XDGProductInfo>> callback);

  void queryPendingPurchases(PaymentResultCallback<? super List<XDGPendingPurchase>> callback);

  void handlePendingPurchase(Activity activity, XDGPaymentParams paymentParams, PaymentResultCallback<Object> callback);

}
