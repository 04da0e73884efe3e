/*
 * Runs the CNY native pay flow. It creates a server order from the caller's pay details and the
 * SKU sale price, then hands the returned pay URL to the chosen pay task. It also maps final
 * result codes to toasts and purchase tracking. The order Observable is subscribed on an io thread
 * and observed on the main thread. Failures reach the caller's LegacyPaymentCallback as a 60001
 * result, but two server codes first show a limit dialog. The last started pay activity is kept in
 * a weak reference that the result callbacks read.
 */
package com.xd.sdk.payment.impl;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.RxLoadingTransformer;
import com.xd.intl.common.widget.XDCommonDialog;
import com.xd.sdk.core.analytics.EventTrackerManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.intl.common.utils.ToastUtils;
import com.xd.sdk.core.widget.LoadingManager;
import com.xd.sdk.payment.analytics.PaymentLogTrace;
import com.xd.sdk.payment.analytics.PaymentLogger;
import com.xd.sdk.payment.api.AbsPayTask;
import com.xd.sdk.payment.api.PayDetailsParams;
import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.entities.CheckPayParams;
import com.xd.sdk.payment.entities.CheckPayResult;
import com.xd.sdk.payment.entities.OrderStatusData;
import com.xd.sdk.payment.entities.ProductSkuInfo;
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.sdk.payment.utils.AlipayApiHelper;
import com.xd.sdk.payment.utils.PaymentApiManager;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public class TDSGlobalPaymentComponent {
    /**
     * The reference is weak so a finished pay activity can be collected. startCNNativePayProcess
     * sets it and reads it again inside its result callbacks, where get() may already return null.
     */
    private WeakReference<Activity> currentPayActivityReference;

    /**
     * Uses a lazy holder: the instance is built on the first call, and JVM class initialization
     * runs that creation once even under concurrent first calls.
     */
    public static TDSGlobalPaymentComponent getInstance() {
        return TDSGlobalPaymentComponent.Holder.INSTANCE;
    }

    /**
     * Shows an XDCommonDialog with the given title and content. When the dialog invokes the
     * Function0, the callback receives code 60001 with errorMsg. If building or showing the dialog
     * throws, the exception message is logged and reported as 60001 instead, so the caller still
     * gets a result.
     */
    private void showAntiAddictionPayLimitDialog(
            @NonNull Activity activity, String title,
            String content, String errorMsg, LegacyPaymentCallback<Object> paymentCallback) {
        try {
            XDCommonDialog
                    .newInstance(title, content, true, "", "\u786e\u5b9a",
                            null, null, new Function0<Boolean>() {
                                @Override
                                public Boolean invoke() {
                                    if (paymentCallback != null) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(60001, errorMsg), null);
                                    }
                                    return false;
                                }
                            })
                    .show(activity.getFragmentManager(), "XDCommonDialog");
        } catch (Exception e) {
            String logMsg = "showAntiAddictionPayLimitDialog error: " + e.getMessage();
            XDLogger.w(logMsg);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(60001, logMsg), null);
            }
        }
    }

    /**
     * Packs the arguments positionally into CheckPayParams in constructor order and converts the
     * resulting Single into an Observable. No scheduler is applied here.
     */
    public Observable<CheckPayResult> createInternalOrder(
            String roleId,
            String serverId,
            int payChannelType,
            String currency,
            int payOrderType,
            String gameOrderId,
            int payMode,
            String productId,
            String ext,
            String userId,
            String accessToken,
            String eventSessionId,
            String amount,
            String discount,
            PaymentLogTrace paymentLogTrace
    ) {
        return PaymentApiManager.createInternalOrder(
                        new CheckPayParams(
                                roleId,
                                serverId,
                                payChannelType,
                                currency,
                                payOrderType,
                                gameOrderId,
                                payMode,
                                productId,
                                ext,
                                userId,
                                accessToken,
                                eventSessionId,
                                amount,
                                discount
                        ),
                        paymentLogTrace
                )
                .toObservable();
    }

    /** The in-page web pay's order: the same order body as createInternalOrder, without a pay trace. */
    public Observable<CheckPayResult> createInlinePayOrder(String roleId, String serverId, int payChannelType,
            String currency, int orderType, String gameOrderId, int realRegionType, String productId, String extra,
            String uid, String orderId, String eventSessionId, String productPrice, String productPriceInMicro) {
        // Positions matter: realRegionType fills the payMode slot, orderId fills the accessToken
        // slot and productPriceInMicro fills the discount slot of CheckPayParams.
        return PaymentApiManager.createInternalOrder(new CheckPayParams(roleId, serverId, payChannelType, currency,
                orderType, gameOrderId, realRegionType, productId, extra, uid, orderId, eventSessionId, productPrice,
                productPriceInMicro), null).toObservable();
    }

    /**
     * Returns PaymentApiManager's stream unchanged.
     */
    public Observable<OrderStatusData> queryOrderStatus(String tradeNo) {
        return PaymentApiManager.queryOrderStatus(tradeNo);
    }

    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productSkuIds,
            String appId) {
        return PaymentApiManager.queryGameProductSkuInfo(productSkuIds, appId);
    }

    /**
     * Turns a final payment result into user feedback. The loading indicator is dismissed even
     * when the activity is gone, but a toast appears only while the activity is alive.
     */
    public void showPurchaseResult(
            Activity activity,
            XDGPaymentResult resultMessage,
            Object purchaseEventParametersBean,
            PaymentLogTrace paymentLogTrace
    ) {
        LoadingManager.dismissLoading();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Code 60000 shows the tds_pay_success string. When the bean is an
        // XDGPurchaseEventParametersBean, it also tracks the purchase with its order, product,
        // revenue as text, currency and quantity; any other bean type skips tracking.
        if (resultMessage.code == 60000) {
            ToastUtils.showShort(activity, Res.getStringValue(activity, "tds_pay_success"));
            if (purchaseEventParametersBean instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean bean = (XDGPurchaseEventParametersBean) purchaseEventParametersBean;
                EventTrackerManager.INSTANCE.trackPurchaseEvent(bean.getOrderID(), bean.getProductID(), String.valueOf(bean.getRevenue()), bean.getCurrency(), bean.getQuantity());
            }
        } else {
            // The Throwable only carries debugMessage, so getMessage returns that same string,
            // possibly null. This string is the toast text for codes not matched below.
            Throwable cause = new Throwable(resultMessage.debugMessage);
            int payResult = resultMessage.code;
            String payErrorMessage = cause.getMessage();

            // For example, code 60040 with debugMessage "timeout" toasts the tds_pay_net_fail
            // string, while an unmatched code such as 61000 toasts "timeout".
            if (payResult == 60010) {
                payErrorMessage = Res.getStringValue(activity, "tds_pay_cancel");
            } else if (payResult == 60001) {
                payErrorMessage = Res.getStringValue(activity, "tds_pay_fail");
            } else if (payResult == 60040) {
                payErrorMessage = Res.getStringValue(activity, "tds_pay_net_fail");
            } else if (payResult == 63002) {
                payErrorMessage = Res.getStringValue(activity, "tds_purchase_processing");
            }
            ToastUtils.showShort(activity, payErrorMessage);
        }


    }

    /**
     * Remembers the activity, creates a CNY order at the SKU's sale price and, on success, opens
     * the pay task at the returned payUrl. Failures reach paymentCallback through
     * onPaymentCallbackReal when a callback is given.
     */
    public void startCNNativePayProcess(
            Activity activity,
            AbsPayTask payTask,
            PayDetailsParams payBean,
            ProductSkuInfo gameProductSkuInfo,
            PaymentLogTrace paymentLogTrace,
            LegacyPaymentCallback<Object> paymentCallback
    ) {

        // The previous reference is cleared before being replaced. Because onSuccess reads the
        // field at result time, starting another pay before this order returns makes this order's
        // pay page open on the newer activity.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);
        // salePrice must be numeric text, because BigDecimal parses it before any subscription and
        // throws otherwise. The micro amount is salePrice times 1,000,000 with the input's scale
        // kept, so "6" gives "6000000" and "6.00" gives "6000000.00". The access token is sent
        // empty, and the event session ID falls back to "" without a trace.
        createInternalOrder(
                payBean.getRoleId(),
                payBean.getServerId(),
                payTask.getPayChannelType(),
                "CNY",
                0,
                payBean.getGameOrderId(),
                0,
                payBean.getProductId(),
                payBean.getExt(),
                GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                "",
                paymentLogTrace != null ? paymentLogTrace.getEventSessionId() : "",
                gameProductSkuInfo.salePrice,
                new BigDecimal(gameProductSkuInfo.salePrice).multiply(BigDecimal.valueOf(1000000L)).toString(),
                paymentLogTrace
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLoadingTransformer.newAutoLoadingTransformer(currentPayActivityReference.get()))
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckPayResult>() {
                    // Runs on the main thread because of observeOn. A result without a payUrl is
                    // treated as a failure and reported as 60001.
                    @Override
                    public void onSuccess(CheckPayResult result) {
                        if (result != null && !TextUtils.isEmpty(result.payUrl)) {
                            // Writes the server tradeNo into the caller's original order info
                            // object.
                            if (paymentCallback != null && paymentCallback.originOrderInfo != null) {
                                paymentCallback.originOrderInfo.orderId = result.tradeNo;
                            }

                            if (paymentLogTrace != null) {
                                paymentLogTrace.setTradeNo(result.tradeNo);
                            }

                            // Only paymentEnvCode 1 yields true; any other value, including 0,
                            // yields false.
                            boolean env = result.paymentEnvCode == 1;
                            //设置支付SDK的支付宝沙盒或正式环境
                            if (payTask.getPayChannelType() == 4) {
                                AlipayApiHelper.setEnv(env);
                            }

                            // Logging the page call and saving the channel name happen before
                            // goRealPay, so both are done even if the pay task throws.
                            PaymentLogger.callPaymentPage(paymentLogTrace);
                            LocalCacheManager.saveUserSelectedPayType(payTask.getPayChannelName());
                            // Reads the weak reference again, so the activity passed may be null
                            // if it was collected, or a newer one if another pay started.
                            payTask.goRealPay(currentPayActivityReference.get(), result.payUrl, paymentCallback);
                        } else {
                            final String errorMsg = "create order error, result is null";
                            XDLogger.e(errorMsg);
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(60001, errorMsg), null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        String errorMsg = error.getMessage();
                        // Server codes 42902 and 40023 take the dialog path; every other code is
                        // logged and reported as 60001 with the server message.
                        if (42902 == error.getCode() || 40023 == error.getCode()) {
                            String title = "";
                            String content = "";
                            // Title and content come from the error data map. If the map is null
                            // or empty, both stay "" with no fallback to the error message, and
                            // content falls back only when the map exists but lacks it. A
                            // non-String value throws ClassCastException, which is logged while
                            // keeping whatever was assigned before it.
                            Map<String, Object> errorMap = error.getErrorDataMap();
                            if (errorMap != null && !errorMap.isEmpty()) {
                                try {
                                    title = (String)errorMap.get("title");
                                    content = (String)errorMap.get("content");
                                    if (content == null || content.isEmpty()) {
                                        content = error.getMessage();
                                    }
                                } catch (Exception ex) {
                                    XDLogger.w("startCNNativePayProcess parse errorDataMap error: " + ex.getMessage());
                                }
                            }
                            // Passes the activity captured by this call rather than reading the
                            // weak reference.
                            showAntiAddictionPayLimitDialog(activity, title, content, errorMsg, paymentCallback);
                        } else {
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(60001, errorMsg), null);
                            }
                            XDLogger.e(errorMsg);
                        }
                    }
                }));
    }


    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

}
