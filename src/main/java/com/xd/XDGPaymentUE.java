/*
 * Routes purchases, product queries and pending-purchase handling from native code to XDGPayment,
 * each inside an action passed to XDGThreadHelper.runOnMainThread. Every SDK callback maps to one
 * native completion method that carries a success flag, an Object holding either the result or an
 * XDGError, and the caller's callbackId. Purchase and pending-purchase requests build
 * XDGPaymentParams first. A failure while building is reported through the same completion, with
 * an error whose code is -1, so native code handles both kinds of failure alike.
 * queryRestoredPurchases is answered by the SDK's pending-purchase query.
 */
package com.xd;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.xd.intl.common.base.XDGError;
import com.xd.sdk.payment.XDGPayment;
import com.xd.sdk.payment.api.XDGPaymentParams;
import com.xd.sdk.payment.callback.PaymentResultCallback;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.entities.XDGPendingPurchase;
import com.xd.sdk.payment.entities.XDGProductInfo;

import java.util.Arrays;
import java.util.List;

public class XDGPaymentUE {
    private static final String TAG = XDGPaymentUE.class.getSimpleName();

    public static void payWithParams(Activity activity, String gameOrderId, String productId,
                                     String serverId, String roleId, String ext, int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            // The try covers building the params and the synchronous part of
            // XDGPayment.payWithParams; errors delivered later through onError never pass through
            // this catch.
            try {
                XDGPayment.payWithParams(activity, XDGPaymentParams.newBuilder()
                        .setGameOrderId(gameOrderId)
                        .setProductId(productId)
                        .setServerId(serverId)
                        .setRoleId(roleId)
                        .setExt(ext)
                        .build(), new PaymentResultCallback<XDGOrderInfo>() {
                    @Override
                    public void onError(@NonNull XDGError error) {
                        onPayWithParamsCompleted(false, error, callbackId);
                    }

                    @Override
                    public void onSuccess(XDGOrderInfo result) {
                        onPayWithParamsCompleted(true, result, callbackId);
                    }
                });
            } catch (Exception e) {
                // Error code -1 and the message prefix mark failures raised here rather than by
                // the payment SDK. For example, an exception with the message "x" becomes
                // "Construct params failed: x".
                onPayWithParamsCompleted(false, new XDGError(-1, "Construct params failed: " + e.getMessage()), callbackId);
            }
        });
    }

    public static void queryWithProductIds(String[] productIds, int callbackId) {
        // The String array is wrapped by Arrays.asList as a fixed-size list view backed by the
        // array. On success, the SDK's product list is passed to native code as an Object.
        XDGThreadHelper.runOnMainThread(() -> XDGPayment.queryWithProductIds(Arrays.asList(productIds), new PaymentResultCallback<List<XDGProductInfo>>() {
            @Override
            public void onError(XDGError error) {
                onQueryWithProductIdsCompleted(false, error, callbackId);
            }

            @Override
            public void onSuccess(List<XDGProductInfo> result) {
                onQueryWithProductIdsCompleted(true, result, callbackId);
            }
        }));
    }

    public static void queryRestoredPurchases(int callbackId) {
        // This calls queryPendingPurchase, and on success the list of pending purchases goes to
        // native code without conversion.
        XDGThreadHelper.runOnMainThread(() -> XDGPayment.queryPendingPurchase(new PaymentResultCallback<List<XDGPendingPurchase>>() {
            @Override
            public void onError(@NonNull XDGError error) {
                onQueryRestoredPurchasesCompleted(false, error, callbackId);
            }

            @Override
            public void onSuccess(@NonNull List<XDGPendingPurchase> result) {
                onQueryRestoredPurchasesCompleted(true, result, callbackId);
            }
        }));
    }

    public static void handlePendingPurchase(Activity activity, String token, String gameOrderId, String productId,
                                             String serverId, String roleId, String ext, int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            try {
                // Same params as payWithParams plus the pending-purchase token, with the same
                // catch that turns build failures into a -1 error.
                XDGPayment.handlePendingPurchase(activity, XDGPaymentParams.newBuilder()
                        .setPendingPurchaseToken(token)
                        .setGameOrderId(gameOrderId)
                        .setProductId(productId)
                        .setServerId(serverId)
                        .setRoleId(roleId)
                        .setExt(ext)
                        .build(), new PaymentResultCallback<Object>() {
                    @Override
                    public void onError(@NonNull XDGError error) {
                        onHandlePendingPurchaseCompleted(false, error, callbackId);
                    }

                    @Override
                    public void onSuccess(@NonNull Object result) {
                        onHandlePendingPurchaseCompleted(true, result, callbackId);
                    }
                });
            } catch (Exception e) {
                onHandlePendingPurchaseCompleted(false, new XDGError(-1, "Construct params failed: " + e.getMessage()), callbackId);
            }
        });
    }

    /**
     * Native completion handlers reached through JNI. The type of the second argument depends on
     * the flag: an XDGError when false, and the SDK's result object when true.
     */
    public native static void onPayWithParamsCompleted(boolean success, Object payResult, int callbackId);
    public native static void onQueryWithProductIdsCompleted(boolean success, Object productInfos, int callbackId);
    public native static void onQueryRestoredPurchasesCompleted(boolean success, Object pendingPurchase, int callbackId);
    public native static void onHandlePendingPurchaseCompleted(boolean success, Object errorOrData, int callbackId);
}
