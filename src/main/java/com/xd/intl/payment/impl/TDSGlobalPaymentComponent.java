/*
 * Runs the app's in-app payments as one shared instance. It creates server orders through
 * PaymentService, starts a purchase either through GoogleBillingPayImpl or through a
 * channel-specific AbsPayTask, uploads the purchase token to the server, and only then asks the
 * billing wrapper to acknowledge or consume the purchase. Billing results arrive on
 * purchaseUpdatePublishSubject and are handled on the main thread by listenToPurchaseUpdate, which
 * passes accepted purchases to submitOrder. Failed uploads go onto dealLegacyOrderPublishSubject
 * and are retried five seconds later by submitOrderInternal, which puts its own failures back on
 * the same subject. The paymentCallback field holds the callback of the Google Play flow in
 * progress, while processingPurchaseMap and promotionTokenSet keep one token from entering the
 * upload path twice. init(PublishSubject) must be called first, because several entry points
 * report an error while initialized is false.
 */
package com.xd.intl.payment.impl;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import androidx.annotation.j0;

import com.android.billingclient.api.r;
import com.android.billingclient.api.t;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.RxLoadingTransformer;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.XDCommonDialog;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.ProductDetailsWrapper;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.PurchaseUpdateResult;
import com.xd.intl.payment.entities.PurchasesResultWrapper;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.models.DealLegacyOrderAction;
import com.xd.intl.payment.models.PaymentService;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;
import com.xd.intl.payment.wallet.PurchaseResultSubscriber;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import i.c3.v.a;
import i.k2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Single shared instance, reached only through getInstance, since the class declares no
 * constructor of its own and is created by Holder.
 */
public class TDSGlobalPaymentComponent {
    /**
     * Message of the XDGError that lostOrderSupply throws when no matching purchase is found. Its
     * onError compares against this text to report result 2 instead of -1.
     */
    private static final String NO_PURCHASE = "no purchase";
    /**
     * Becomes true on the first init call and never goes back to false. Entry points that check it
     * either return an error stream or report -1 with "支付模块未初始化" while it is false.
     */
    private boolean initialized = false;
    /**
     * Created lazily by getPaymentService, and replaced unconditionally when init() runs.
     */
    private PaymentService paymentService;
    /**
     * Activity of the latest pay flow, held weakly so that this long-lived instance does not keep
     * it alive. Each flow clears it and replaces it, and it is passed inside the TDS*Action
     * objects that subscribers receive. After the activity is collected, get() returns null.
     */
    private WeakReference<Activity> currentPayActivityReference;
    /**
     * Built on first use by getGoogleBillingPayImpl and handed purchaseUpdatePublishSubject at
     * that time.
     */
    private GoogleBillingPayImpl googleBillingPay;
    /**
     * Target for prepare-stage, order-status and internal-order actions, supplied through init. It
     * may be null, so every emit in this class is guarded by a null check.
     */
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;
    /**
     * Tokens of purchases with an empty orderId that submitOrder has accepted. checkPromotion
     * skips any purchase whose i() value is in this set, so the same pending purchase is not
     * offered twice. The token is removed again after an upload network failure or a null
     * response.
     */
    private final Set<String> promotionTokenSet = new HashSet<>();
    /**
     * Written from lostOrderSupply's map step, which runs on a new thread, as well as from
     * main-thread callbacks, which is why it is a concurrent map. No code in this class removes
     * entries, so once a token is present, every later submitOrder call for it with isSupplyOrder
     * false reports -3.
     */
    private final Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();//保存正在上传服务器的购买订单的Map

    /**
     * Offer price of the product in the current submitOrder call, in major units with two
     * decimals. That call's success handler copies it into the purchase event bean.
     */
    private double skuDetailsPrice = 0;
    /**
     * Default currency that is used whenever submitOrder finds no product details or no c() value
     * on them.
     */
    private String skuDetailsCurrency = "USD";

    /**
     * Initialization-on-demand holder. The JVM creates INSTANCE once, under class-initialization
     * locking, the first time getInstance reads it.
     */
    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    /**
     * Builds the billing wrapper on first use and gives it purchaseUpdatePublishSubject in its
     * init. purchaseUpdatePublishSubject is the subject that listenToPurchaseUpdate reads from,
     * after init() has subscribed to it.
     */
    private GoogleBillingPayImpl getGoogleBillingPayImpl() {
        if (googleBillingPay == null) {
            googleBillingPay = new GoogleBillingPayImpl();
            googleBillingPay.init(purchaseUpdatePublishSubject);
        }
        return googleBillingPay;
    }

    public static TDSGlobalPaymentComponent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Lazy fallback, so that methods without an initialized check, such as createInternalOrder or
     * queryOrderStatus, still get a service before init() has run.
     */
    private PaymentService getPaymentService() {
        if (paymentService == null) {
            paymentService = new PaymentService();
        }
        return paymentService;
    }

    /**
     * Runs its body once. Both subjects are PublishSubjects, so any item emitted before the
     * subscriptions below are made is not replayed to them.
     */
    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        paymentService = new PaymentService();
        listenToPurchaseUpdate();
        listenToLegacyOrder();
    }

    /**
     * 监听遗留订单，延迟5秒处理
     */
    private void listenToLegacyOrder() {
        // delay() runs on RxJava's computation scheduler by default, and observeOn then brings
        // each action back to the main thread. submitOrderInternal puts its failures back onto
        // this same subject, so one order is retried about every five seconds until an upload
        // succeeds.
        dealLegacyOrderPublishSubject.delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<DealLegacyOrderAction>() {
                    @Override
                    public void onCallback(DealLegacyOrderAction action, XDGError e) {
                        // When there is no action, the error is only logged and nothing is put
                        // back on the subject, so no further retry is scheduled from here.
                        if (action != null) {
                            submitOrderInternal(action.legacyOrder);
                        } else {
                            TDSLogger.e("lisenToLegacyOrder error:" + (e != null ? e.getDetailDebugMsg() : "unknown error"));
                        }
                    }
                }));
    }

    /**
     * Routes each billing result to the stored paymentCallback. Success goes on to submitOrder,
     * Canceled ends the flow with result 1, respCode 7 switches to lostOrderSupply, and the other
     * Failed codes end the flow with -2 or -1.
     */
    private void listenToPurchaseUpdate() {  //购买监听接收
        purchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread()).
                subscribe(new PurchaseResultSubscriber(new Callback<PurchaseUpdateResult>() {
                    @Override
                    public void onCallback(PurchaseUpdateResult result, XDGError e) {
                        TDSLogger.i("---- listenToPurchaseUpdate ----");
                        // The purchase is read before the result type is checked, so PaymentLogger
                        // records its c() value for every result type that carries one.
                        t purchase = result.getPurchases();
                        //埋点记录支付订单号(该订单号由google play提供)
                        if (null != purchase) {
                            PaymentLogger.getInstance().setPaymentProcessBankTradeNo(purchase.c());
                        }
                        if (result instanceof PurchaseUpdateResult.Success) {
                            PaymentLogger.getInstance().receivePurchaseToken();
                            // A success is accepted only if a flow is waiting and the first
                            // element of purchase.f() equals that flow's
                            // originOrderInfo.productId. Any mismatch, or a missing purchase,
                            // callback or order, reports -1 "其它错误", and in that case
                            // paymentCallback stays set.
                            if (purchase == null || paymentCallback == null || paymentCallback.originOrderInfo == null || !paymentCallback.originOrderInfo.productId.equals(purchase.f().get(0))) {
                                TDSLogger.e("other error, purchase=" + (purchase != null ? purchase.toString() : "null")
                                        + ", originOrderInfo=" + ((paymentCallback != null && paymentCallback.originOrderInfo != null) ? paymentCallback.originOrderInfo.toString() : "null"));
                                if (paymentCallback != null) {
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误"), null);
                                } else {
                                    paymentCallbackNullTips();
                                }
                                return;
                            }
                            if (EnvHelper.isLogDebuggable()) {
                                TDSLogger.d("update action --> purchase: " + purchase);
                            }
                            // isSupplyOrder is false here, so a token that is already in
                            // processingPurchaseMap gets -3 "订单处理中" instead of a second upload.
                            submitOrder(new PurchaseDetails.Builder(purchase).build(), paymentCallback, false);
                            return;

                        } else if (result instanceof PurchaseUpdateResult.Canceled) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.USER_CANCELED");

                            // On cancel, the incomplete-transaction record that
                            // startPaymentProcess linked to this callback is removed, because no
                            // purchase exists to upload. The field is then cleared so that a later
                            // result cannot reach this callback.
                            if (null != paymentCallback) {
                                //这里需要清楚未完成的订单
                                IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                                paymentCallback = null;
                            } else {
                                paymentCallbackNullTips();
                            }

                            return;
                        } else if (result instanceof PurchaseUpdateResult.Failed) {
                            int respCode = result.getRespCode();
                            // Code 7 is logged as ITEM_ALREADY_OWNED. Instead of failing, the flow
                            // tries to upload the purchase that is already held, through
                            // lostOrderSupply with the same callback. The field is left set for
                            // lostOrderSupply and submitOrder to reset.
                            if (respCode == 7) {
                                TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.ITEM_ALREADY_OWNED");
                                // 商品已拥有，进行补单
                                if (paymentCallback != null) {
                                    lostOrderSupply(paymentCallback);
                                } else {
                                    paymentCallbackNullTips();
                                }
                            } else {
                                if (null != paymentCallback) {
                                    //这里需要清楚未完成的订单
                                    IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                    // Only respCode 2 becomes the network result -2. Every other
                                    // code becomes -1 with the code and debug message in the text.
                                    // For example, respCode 3 gives "其它错误, origin response code:
                                    // 3, debug message: …".
                                    if (respCode == 2) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "网络错误"), null);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误, origin response code: " + respCode + ", debug message: " + ((PurchaseUpdateResult.Failed) result).getDebugMsg()), null);
                                    }
                                    paymentCallback = null;
                                } else {
                                    paymentCallbackNullTips();
                                }

                                TDSLogger.i("listenToPurchaseUpdate BillingResponseCode Other Error code: " + respCode + ", debug message: " + ((PurchaseUpdateResult.Failed) result).getDebugMsg());
                                return;
                            }
                        } else {
                            // Reached for a result that is none of Success, Canceled or Failed. It
                            // is only logged, and neither the callback nor the field is touched.
                            TDSLogger.e("onPurchaseUpdate error: " + (e != null ? e.getDetailDebugMsg() : "unknown error"));
                        }
                    }
                }));
    }

    private void paymentCallbackNullTips() {
        TDSLogger.w("payment process callback has null value, can't callback result.");
    }

    /**
     * Created along with the instance, so both subjects exist before init(). The first is given to
     * the billing wrapper's init, and the second carries LegacyOrder retries.
     */
    private final PublishSubject<PurchaseUpdateResult> purchaseUpdatePublishSubject = PublishSubject.create();
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPublishSubject = PublishSubject.create();
    /**
     * Only one flow can be tracked at a time. startPaymentProcess and submitOrder overwrite this
     * field, and listenToPurchaseUpdate, startGooglePay and the promotion dialog report to
     * whichever callback is stored when their result arrives.
     */
    private XDGPaymentCallback<Object> paymentCallback;

    /**
     * Shows an XDCommonDialog with the server-provided title and content. The callback given to
     * the dialog reports -1 with msg to the paymentCallback parameter, not to the field. The
     * activity must still be able to show a dialog.
     */
    private void showAntiAddictionPayLimitDialog(Activity activity, String title, String content, String msg,
                                                 XDGPaymentCallback<Object> paymentCallback) {
        try {

            FragmentManager fragmentManager = activity.getFragmentManager();
            XDCommonDialog commonDialog = XDCommonDialog.newInstance(title, content, true, "",
                    "确定", null, null, new a<k2>() {
                        @Override
                        public k2 invoke() {
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, msg), null);
                            }
                            return null;
                        }
                    });
            commonDialog.show(fragmentManager, "XDCommonDialog");
        } catch (Exception e) {
            String err = "showAntiAddictionPayLimitDialog error: " + e.getMessage();
            TDSLogger.w(err);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, err), null);
            }

        }

    }

    /**
     * Asks whether to claim a pending purchase that checkPromotion found. The left click reports
     * 1, and the right click flags the order as a promotion and uploads that purchase through
     * submitOrder instead of starting a new billing flow. Both clicks read the paymentCallback
     * field, so it must still hold this flow's callback when the user taps.
     */
    private void showPromotionExchangeDialog(Activity activity, PurchaseDetails purchaseDetails) {
        try {
            PromotionExchangeDialog.newInstance(Res.getStringValue(activity, "tds_promotion_exchange_title"),
                    Res.getStringValue(activity, "tds_promotion_exchange_desc"),
                    Res.getStringValue(activity, "tds_cancel_claim"),
                    Res.getStringValue(activity, "tds_button_confirm"),
                    new AbstractAlertDialog.AlertClickCallback() {
                        @Override
                        public void onCloseClick() {
                        }

                        @Override
                        public void onLeftClick() {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                        }

                        @Override
                        public void onRightClick() {
                            //领取订单灌入服务器
                            XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
                            // With no originOrderInfo, the purchase is still uploaded, only
                            // without the promotion flag.
                            if (orderInfo != null) {
                                orderInfo.promotion = true;
                            }
                            // isSupplyOrder is false, so a token that is already in
                            // processingPurchaseMap is answered with -3 instead of being uploaded
                            // again.
                            TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, paymentCallback, false);
                        }
                    }).show(activity.getFragmentManager(), PromotionExchangeDialog.TAG);
        } catch (Exception e) {
            // If the dialog cannot be shown, the toast is dismissed and -1 is reported to the
            // callback.
            TDSToastManager.instance().dismiss();
            TDSLogger.e(e.getMessage());
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "showPromotionExchangeDialog error: " + e.getMessage()), null);
                paymentCallback = null;
            }
        }

    }


    /**
     * Handles only the outcome of starting the billing flow. When b() is 0 nothing is reported,
     * the callback stays stored, and the final result is left to listenToPurchaseUpdate.
     */
    private void startGooglePay(Activity thisActivity, String productId) {
        //启动Google Play购买流程
        getGoogleBillingPayImpl()
                .startPayWithProduct(thisActivity, productId, "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<PayResult>() {
                    @Override
                    public void onError(Throwable e) {
                        // ConnectException and UnknownHostException map to -2, and every other
                        // error maps to -1. Either way the field is cleared.
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + e.getMessage()), null);
                        } else {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
                        }
                        paymentCallback = null;
                    }

                    @Override
                    public void onSuccess(PayResult payResult) {
                        TDSLogger.i("pay with product start");
                        if (payResult.billingResult.b() == 0) {//启动成功
                            PaymentLogger.getInstance().callPaymentPage();
                            return;
                        }

                        TDSLogger.i("pay with product error");
                        // Mapping of b() when the start fails: 2 gives -2, 7 gives 2, and any
                        // other value keeps -1. For example, b() = 7 reports XDGPaymentResult(2,
                        // …), which showPurchaseResult shows with tds_purchase_processing.
                        int respCode = -1;
                        if (payResult.billingResult.b() == 2) {
                            TDSLogger.i("pay with product SERVICE_UNAVAILABLE");
                            respCode = -2;
                        }
                        if (payResult.billingResult.b() == 7) {
                            respCode = 2;
                        }
                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(respCode, "启动购买失败:未知错误"), null);
                        paymentCallback = null;

                    }
                });
    }

    /**
     * 提交订单
     */
    private void submitOrderInternal(LegacyOrder legacyOrder) {
        // Retry path for legacy orders. It uploads without reading or clearing paymentCallback,
        // promotionTokenSet or processingPurchaseMap. The game learns of a success only through
        // TDSInternalOrderUpdateAction, and failures are never reported to a callback.
        PurchaseDetails purchaseDetails = legacyOrder.purchaseDetails;
        XDGOrderInfo orderInfo = legacyOrder.orderInfo;
        TDSLogger.i("-------begin submitOrderInternal---------");
        // A null orderInfo.orderId is sent as an empty string here, whereas submitOrder passes the
        // value unchanged.
        uploadPayCertificate(
                orderInfo.gameOrderId,  //游戏订单号
                orderInfo.productId,    //商品ID
                purchaseDetails.purchaseToken,  //购买所得token
                orderInfo.orderId == null ? "" : orderInfo.orderId, //App订单号
                purchaseDetails.orderId,    //Google订单号
                orderInfo.orderType,// 订单类型
                orderInfo.serverId,// 区服id
                orderInfo.roleId,// 角色id
                orderInfo.ext// 透传字段（cp传入，原样返回）
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onFailure(int code, @j0 XDGError e) {//请求失败
                        String errorCode = String.valueOf(e.getCode());
                        String errorMsg = e.getDetailDebugMsg();
                        // Each failure path, whether the network fails, the body is null or
                        // isSuccess is false, puts the same LegacyOrder back on the subject. No
                        // count or limit stops the loop.
                        PaymentLogger.getInstance().uploadPurchaseTokenFailed(
                                orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, errorCode, errorMsg);
                        //放到遗留订单监听中处理，延迟处理
                        dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                                new LegacyOrder(orderInfo, purchaseDetails)));
                    }

                    @Override
                    public void onSuccess(SubmitOrderResult submitOrderResult) {
                        if (submitOrderResult == null) {    //错误的响应格式
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId,
                                    orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult is null");
                            //放到遗留订单监听中处理，延迟处理
                            dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                                    new LegacyOrder(orderInfo, purchaseDetails)));
                            return;
                        }

                        // The purchase is acknowledged or consumed only after the server has
                        // accepted the token, so a failed upload leaves it unfinished and
                        // available for the next retry.
                        if (submitOrderResult.isSuccess) {//说明上传灌入服务器成功
                            PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                            if (tdsPurchaseUpdatePublishSubject != null) {
                                // currentPayActivityReference is read when the retry succeeds, so
                                // it may point to the activity of a later flow, or it may already
                                // be cleared.
                                tdsPurchaseUpdatePublishSubject.onNext(new TDSInternalOrderUpdateAction(currentPayActivityReference, legacyOrder.orderInfo));
                            }
                            getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(orderInfo.orderId, purchaseDetails.originPurchase);
                        } else {
                            //订单灌入服务器错误的逻辑
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId,
                                    orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult isSuccess false");
                            //放到遗留订单监听中处理，延迟处理
                            dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                                    new LegacyOrder(orderInfo, purchaseDetails)));
                        }
                    }
                }));
    }

    /**
     * 检查未完成的交易，并再次上传到App服务器进行处理
     */
    public void checkIncompleteTransaction4Upload() {
        IncompleteTransactionManager.getInstance().checkIncompleteTransaction4Upload();
    }

    /**
     * 处理限时特价
     * (在支付之前，检查是否有未完成订单，有则进入提示促销兑换弹窗)
     *
     * @param productId 限时特价商品ID
     */
    public Single<PurchaseDetails> checkPromotion(String productId) {
        // Scans in-app purchases and stops at the first one where f() starts with productId, g()
        // is 1 and c() is the empty string. That match is returned as details unless its i() value
        // is in promotionTokenSet. Otherwise, or when nothing matches, the result is
        // PurchaseDetails.empty(), and startPaymentProcess then launches a new purchase. This
        // method has no initialized check.
        return getGoogleBillingPayImpl().queryPurchases("inapp")
                .map(result -> {
                    if (result != null) {
                        List<t> purchases = result.getPurchasesList();
                        for (int i = 0; i < purchases.size(); i++) {
                            t purchase = purchases.get(i);
                            TDSLogger.i("checkPromotion productId:" + productId + ",state:" + purchase.g() + ",orderId:" + purchase.c());
                            if (purchase.f().get(0).equals(productId) && 1 == purchase.g()
                                    && purchase.c().equals("")) {
                                // 若待领取订单token已经在处理中，认为该订单已完成
                                if (!promotionTokenSet.contains(purchase.i())) {
                                    return new PurchaseDetails.Builder(purchase).build();
                                }
                                return PurchaseDetails.empty();
                            }
                        }
                    }
                    return PurchaseDetails.empty();
                });
    }

    /**
     * 后台消费订单
     *
     * @param purchase 待消费订单
     */
    public void consumeGooglePurchaseInBackground(String orderId, t purchase) {
        // Has no initialized check and creates the billing wrapper if it does not exist yet.
        getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(orderId, purchase);
    }

    /**
     * 创建内嵌的web页面支付订单
     */
    public Observable<CheckPayResult> createInlinePayOrder(String roleId, String serverId, int payChannelType, String currency, int orderType,
                                                           String gameOrderId, int realRegionType, String productId, String extra, String uid, String orderId, String eventSessionId, String productPrice, String productPriceInMicro) {

        // Passes every argument straight to the service without logging or error mapping, unlike
        // createInternalOrder.
        return getPaymentService().createInlinePayOrder(roleId, serverId, payChannelType, currency,
                orderType, gameOrderId, realRegionType, productId,
                extra, uid, orderId, eventSessionId, productPrice, productPriceInMicro);
    }

    /**
     * 创建内部订单
     */
    public Observable<CheckPayResult> createInternalOrder(String roleId, String serverId, int payChannelType, String currency, int orderType, String gameOrderId, int realRegionType, String productId,
                                                          String extra, String uid, String orderId, String eventSessionId, String productPrice, String productPriceInMicro) {

        // This event is logged when the Observable is built, not when the request runs or
        // succeeds.
        PaymentLogger.getInstance().createOrder();
        return getPaymentService().createInternalOrder(roleId, serverId, payChannelType, currency, orderType, gameOrderId, realRegionType, productId,
                extra, uid, orderId, eventSessionId, productPrice, productPriceInMicro).onErrorResumeNext((Function<Throwable, ObservableSource<? extends CheckPayResult>>) throwable -> {
            TDSLogger.e("createInternalOrder error: " + throwable.getMessage());
            if (throwable instanceof XDGError) {
                XDGError error = ((XDGError) throwable);
                PaymentLogger.getInstance().orderCreateFailed(Integer.toString(error.getCode()), error.getDetailDebugMsg());
            } else {
                PaymentLogger.getInstance().orderCreateFailed("-1", throwable.getMessage());
            }
            return Observable.error(throwable);
        });
    }

    /**
     * 查询申请退款列表
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {

        // Loads refund entries from the server and asks billing for prices of the entries whose
        // platform is 2. If that price lookup fails, the list still comes through with an empty
        // price map. Each entry's price then becomes the billing price when one was found, and
        // otherwise currency + "$" + refundAmount; for example, USD with 4.99 gives "USD$4.99".
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        return getPaymentService().fetchRefundList().flatMap((Function<RefundDetailsWrapper, ObservableSource<? extends RefundDetailsWrapper>>) wrapper -> {
            List<RefundDetails> refundDetailsList = wrapper.refundDetailsList;
            List<String> googleProductList = new ArrayList<>();
            for (int index = 0; index < refundDetailsList.size(); index++) {
                // Only entries with platform 2 are priced by billing. All others always fall back
                // to the currency-and-amount text.
                if (refundDetailsList.get(index).platform == 2) {
                    googleProductList.add(refundDetailsList.get(index).productId);
                }
            }
            return getGoogleBillingPayImpl().queryWithProducts(googleProductList)
                    .flatMapObservable((Function<ProductDetailsWrapper, ObservableSource<? extends RefundDetailsWrapper>>)
                            productDetailsWrapper -> {
                                Map<String, String> skuPriceMap = new HashMap<>();

                                for (r skuDetails : productDetailsWrapper.getProductDetailsList()) {
                                    r.a offerPrice = skuDetails.c();
                                    // The map is keyed by d() and looked up below by productId. An
                                    // entry whose c() is null is stored as "0", which still counts
                                    // as a hit and so overrides the fallback text.
                                    String price = offerPrice != null ? offerPrice.a() : "0";
                                    skuPriceMap.put(skuDetails.d(), price);
                                }
                                return Observable.just(new RefundDetailsWrapper(refundDetailsList, skuPriceMap));
                            })
                    .onErrorResumeNext((Function<Throwable, ObservableSource<? extends RefundDetailsWrapper>>) throwable ->
                            Observable.just(new RefundDetailsWrapper(refundDetailsList, new HashMap<>())));
        }).map(wrapper -> {
            List<RefundDetails> refundDetailsList = wrapper.refundDetailsList;
            Map<String, String> skuPriceMap = wrapper.skuPriceMap;
            for (int index = 0; index < refundDetailsList.size(); index++) {
                RefundDetails refundDetails = refundDetailsList.get(index);
                refundDetails.price = skuPriceMap.containsKey(refundDetails.productId)
                        ? skuPriceMap.get(refundDetails.productId) : refundDetails.currency + "$" + refundDetails.refundAmount;
            }
            return new RefundDetailsWrapper(refundDetailsList, skuPriceMap);
        });
    }

    /**
     * 设置上下文等参数，初始化购买SDK
     */
    public void init(PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject) {
        // Stores the subject on every call, even when already initialized. A later call therefore
        // changes where actions are sent, while the internal subscriptions made on the first call
        // stay as they are.
        this.tdsPurchaseUpdatePublishSubject = tdsPurchaseUpdatePublishSubject;
        init();
    }

    /*
     * 处理订单补发
     * @param paymentCallback 支付状态回调
     */
    public void lostOrderSupply(XDGPaymentCallback<Object> paymentCallback) {
        if (initialized == false) {
            TDSLogger.i("------paycomponent not inited------");
            // Reports through the parameter and clears the field, so no stale callback is left
            // behind for listenToPurchaseUpdate.
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            this.paymentCallback = null;
            return;
        }
        if (tdsPurchaseUpdatePublishSubject != null) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.START));
        }
        XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        getGoogleBillingPayImpl().queryPurchases("inapp")
                .map(result -> {
                    PurchaseDetails details = null;
                    if (result != null) {
                        List<t> purchases = result.getPurchasesList();
                        // The loop does not stop at a match. When several purchases qualify, each
                        // is put in processingPurchaseMap, but only the last one is uploaded.
                        for (int i = 0; i < purchases.size(); i++) {
                            t purchase = purchases.get(i);
                            if (purchase != null) {
                                TDSLogger.i("checkPromotion productId:" + orderInfo.productId + ",state:" + purchase.g() + ",orderId:" + purchase.c() + ", purchaseToken:" + purchase.i());
                                if (purchase.f().get(0).equals(orderInfo.productId) && 1 == purchase.g()
                                        && !processingPurchaseMap.containsKey(purchase.i())) {
                                    // The stored value is the order's orderId as text.
                                    // String.valueOf turns a null orderId into "null".
                                    processingPurchaseMap.put(purchase.i(), String.valueOf(orderInfo.orderId));
                                    details = new PurchaseDetails.Builder(purchase).build();
                                }
                            }
                        }
                    }
                    if (details == null) {
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                        }
                        // Throwing XDGError with NO_PURCHASE lets onError tell "nothing to
                        // recover" apart from real query failures.
                        throw new XDGError(1028, NO_PURCHASE);
                    }
                    return details;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PurchaseDetails>() {
                    // The Disposable is not kept, so this query cannot be cancelled from outside.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(PurchaseDetails purchaseDetails) {
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                        }
                        // The map step has already put this purchase's i() value into
                        // processingPurchaseMap, so isSupplyOrder must be true here. With false,
                        // submitOrder would refuse the purchase as a duplicate.
                        submitOrder(purchaseDetails, paymentCallback, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof XDGError && NO_PURCHASE.equals(e.getMessage())) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(2, "票据已经使用"), null);
                        } else {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "提交订单失败: " + e.getMessage()), null);
                        }
                        TDSGlobalPaymentComponent.this.paymentCallback = null;
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                        }
                    }
                });

    }

    /**
     * Shortcut that queries in-app purchases.
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        return queryAllPurchase("inapp");
    }

    public Observable<List<PurchaseDetails>> queryAllPurchase(String productType) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        // The comparison is exact and case-sensitive. Any value other than "inapp" queries "subs";
        // for example, "INAPP" queries subscriptions.
        if (!productType.equals("inapp")) {
            productType = "subs";
        }
        return getGoogleBillingPayImpl().queryPurchases(productType)
                .flatMapObservable((Function<PurchasesResultWrapper, ObservableSource<? extends List<PurchaseDetails>>>) result -> {
                    // A non-zero b() becomes an error whose message is the billing result's a(),
                    // and no partial list is emitted.
                    if (result.getBillingResult().b() != 0) {
                        throw new RuntimeException(result.getBillingResult().a());
                    }
                    List<t> purchaseList = result.getPurchasesList();
                    List<PurchaseDetails> response = new ArrayList<>();
                    for (t purchase : purchaseList) {
                        response.add(
                                new PurchaseDetails.Builder(purchase).build());
                    }
                    return Observable.just(response);
                });
    }

    /**
     * 根据商品ID查询SKU信息
     *
     * @param productList  货品ID列表
     * @param region_type  区域类型
     * @return Observable<List < ProductSkuInfo>>
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productList, String region_type) {
        // Joins ids with commas and no spaces; for example, [a, b, c] becomes "a,b,c". A null or
        // empty list sends an empty string.
        String productIds = "";
        if (productList != null && productList.size() > 0) {
            StringBuffer productIdsSB = new StringBuffer();
            for (int i = 0; i < productList.size(); i++) {
                productIdsSB.append(productList.get(i));
                if (i != productList.size() - 1) {
                    productIdsSB.append(",");
                }
            }
            productIds = productIdsSB.toString();
        }

        return getPaymentService().queryGameProductSkuInfo(productIds, region_type);
    }

    /**
     * 内嵌的web页面支付订单，查询订单状态
     */
    public Observable<InlineWebPayResultInfo> queryOrderStatus(String tradeNo) {
        return getPaymentService().queryOrderStatus(tradeNo);
    }

    /**
     * 查询Product list
     */
    public Single<List<GoogleProductDetails>> queryWithProducts(List<String> skusList) {
        // A null wrapper is filtered out, which leaves the stream empty, and toList then emits an
        // empty list rather than an error.
        if (!initialized) {
            return Single.error(new RuntimeException("支付模块未初始化"));
        }
        return getGoogleBillingPayImpl().queryWithProducts(skusList)
                .filter(productDetailsWrapper -> {
                    if (productDetailsWrapper == null) {
                        return false;
                    }
                    return true;
                }).map(ProductDetailsWrapper::getProductDetailsList)
                .flatMapObservable((Function<List<r>, ObservableSource<r>>) Observable::fromIterable)
                .map(new Function<r, GoogleProductDetails>() {
                    @Override
                    public GoogleProductDetails apply(r productDetails) throws Exception {
                        return GoogleProductDetails.newBuilder(productDetails).build();
                    }
                })
                .toList();
    }

    /**
     * 显示购买结果的提示信息
     */
    public void showPurchaseResult(Activity activity, XDGPaymentResult result, Object extras) {

        // Turns a result code into a toast. Code 0 shows tds_pay_success and tracks a purchase
        // event when extras is an XDGPurchaseEventParametersBean. Codes 1, -1, -2, 2, -3 and -4
        // each use their own string, and any other code shows debugMessage unchanged. Every
        // non-zero code is also logged with its code and debugMessage. Nothing happens if the
        // activity is no longer alive.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }


        String message;

        if (result.code == 0) {
            message = Res.getStringValue(activity, "tds_pay_success");
            TDSToastManager.instance().showShortMessage(activity, message);
            if (extras instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean purchaseEventParametersBean = (XDGPurchaseEventParametersBean) extras;
                // Revenue is passed as String.valueOf of a double; for example, 4.99 gives "4.99",
                // and 0 gives "0.0".
                XDGTrackerManager.getInstance().trackPurchaseEvent(purchaseEventParametersBean.getOrderID(),
                        purchaseEventParametersBean.getProductID(),
                        String.valueOf(purchaseEventParametersBean.getRevenue()),
                        purchaseEventParametersBean.getCurrency(),
                        purchaseEventParametersBean.getQuantity());
            }
        } else {
            Throwable throwable = new Throwable(result.debugMessage);
            int code = result.code;
            // The message starts as debugMessage taken through the Throwable and is replaced only
            // for the codes listed below.
            message = throwable.getMessage();
            if (code == 1) {
                message = Res.getStringValue(activity, "tds_pay_cancel");
            } else if (code == -1) {
                message = Res.getStringValue(activity, "tds_pay_fail");
            } else if (code == -2) {
                message = Res.getStringValue(activity, "tds_pay_net_fail");
            } else if (code == 2) {
                message = Res.getStringValue(activity, "tds_purchase_processing");
            } else if (code == -3) {
                message = Res.getStringValue(activity, "tds_network_error_safe_retry");
            } else if (code == -4) {
                message = Res.getStringValue(activity, "tds_payment_fatal_error");
            }
            TDSToastManager.instance().showShortMessage(activity, message);
            PaymentLogger.getInstance().paymentFailed(Integer.toString(code), throwable.getMessage());
        }
    }

    /**
     * 启动国内原生渠道（例如微信支付、支付宝支付等）支付流程
     *
     * @param activity        当前Activity
     * @param paymentTask     具体支付任务
     * @param payDetailsParams 下单支付所需参数，例如游戏角色ID等
     * @param productSkuInfo  支付商品具体信息
     * @param paymentCallback 支付回调监听对象
     */
    public void startCNNativePayProcess(Activity activity,
                                        AbsPayTask paymentTask,
                                        PayDetailsParams payDetailsParams,
                                        ProductSkuInfo productSkuInfo,
                                        XDGPaymentCallback<Object> paymentCallback) {

        // Unlike startPaymentProcess, this method neither checks initialized nor stores
        // paymentCallback in the field. Every result goes to the parameter or through the
        // AbsPayTask.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);

        String userId = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();

        // 币种为人民币 CNY
        String currency = "CNY";
        // salePrice must be a decimal string, otherwise new BigDecimal throws before any order is
        // created. The micro price is the price times 1,000,000 written with BigDecimal.toString;
        // for example, "6" gives "6000000" and "0.99" gives "990000.00".
        String productPrice = productSkuInfo.salePrice;
        BigDecimal original = new BigDecimal(productPrice);
        BigDecimal multiplyBy = BigDecimal.valueOf(1000000L);
        String productPriceInMicro = original.multiply(multiplyBy).toString();
        // Sends CNY, order type 0, realRegionType 0 and an empty orderId. The loading transformer
        // receives the activity that is current at this moment.
        createInternalOrder(payDetailsParams.getRoleId(), payDetailsParams.getServerId(),
                paymentTask.getPayChannelType(), currency, 0, payDetailsParams.getGameOrderId(), 0,
                payDetailsParams.getProductId(), payDetailsParams.getExt(), userId,"",
                PaymentLogger.getInstance().getEvent_session_id(), productSkuInfo.salePrice, productPriceInMicro)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(RxLoadingTransformer.newAutoLoadingTransformer(currentPayActivityReference.get()))
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckPayResult>() {
                    @Override
                    public void onFailure(int code, @j0 XDGError error) {
                        String errorMessage = error.getMessage();
                        //实名限额问题，统一弹窗文案提示
                        if (42902 == error.getCode()
                                || 40023 == error.getCode()) {
                            Map<String, Object> errorDataMap = error.getErrorDataMap();

                            String title = "";
                            String content = "";
                            if (errorDataMap != null && !errorDataMap.isEmpty()) {
                                try {
                                    title = (String) errorDataMap.get("title");
                                    content = (String) errorDataMap.get("content");
                                    if (TextUtils.isEmpty(content)) {
                                        content = error.getMessage();
                                    }
                                } catch (Exception e) {
                                    String err = "startCNNativePayProcess parse errorDataMap error: " + e.getMessage();
                                    TDSLogger.w(err);
                                }

                            }
                            showAntiAddictionPayLimitDialog(activity, title, content, errorMessage, paymentCallback);
                            return;
                        }
                        if (paymentCallback != null) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errorMessage), null);
                        }
                        TDSLogger.e(errorMessage);
                    }

                    @Override
                    public void onSuccess(CheckPayResult checkPayResult) {
                        // A missing result or an empty payUrl counts as an order-creation failure.
                        // Only a usable payUrl goes on to the channel.
                        if (checkPayResult == null || TextUtils.isEmpty(checkPayResult.payUrl)) {
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "create order error, result is null"), null);
                            }
                            TDSLogger.e("create order error, result is null");
                            PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                            return;
                        }
                        // 更新后台生成订单号
                        if (paymentCallback != null && paymentCallback.originOrderInfo != null) {
                            // The server tradeNo replaces the order's orderId, so later steps that
                            // read originOrderInfo see the server number.
                            paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                        }

                        PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                        PaymentLogger.getInstance().orderCreateSuccess();

                        boolean isPaymentSandbox = checkPayResult.paymentEnvCode == 1; //支付宝沙盒环境
                        // setEnv runs for every channel-4 order, so an order with paymentEnvCode
                        // other than 1 also sets the flag back to false.
                        if (paymentTask.getPayChannelType() == 4) {
                            AlipayApiHelper.setEnv(isPaymentSandbox);
                        }

                        PaymentLogger.getInstance().callPaymentPage();
                        // The channel is saved as the user's choice only after an order exists,
                        // just before the channel task takes over.
                        LocalCacheManager.saveUserSelectedPayType(paymentTask.getPayChannelName());
                        paymentTask.goRealPay(currentPayActivityReference.get(), checkPayResult.payUrl, paymentCallback);
                    }
                }));
    }

    /**
     * 启动支付流程
     */
    public void startPaymentProcess(Activity activity, String productId, XDGPaymentCallback<Object> paymentCallback) {
        // Google Play flow. It reads the product's offer price, creates the server order with that
        // price, then checks for a pending promotion purchase. If one exists the exchange dialog
        // is shown; otherwise an incomplete transaction is recorded and billing is launched. The
        // activity and callback are stored first because listenToPurchaseUpdate and the dialog
        // read them later.
        if (initialized == false) {
            PaymentLogger.getInstance().paymentFailed("-1", "payment module not initialized yet");
            // Fails before touching any field, so an earlier flow's activity and callback are
            // kept.
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);
        this.paymentCallback = paymentCallback;//保存起来

        XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;

        //保存未完成的交易
        IncompleteTransactionBean incompleteTransactionBean = new IncompleteTransactionBean(orderInfo);
        getGoogleBillingPayImpl().queryWithProduct(productId)
                .flatMapObservable(productDetails -> {
                    // When the product or its c() value is missing, the order is created with
                    // "USD", "0" and "0".
                    String currency = "USD";
                    String productPrice = "0";
                    String productPriceInMicro = "0";
                    if (productDetails != null) {
                        r.a offerPrice = productDetails.c();
                        if (offerPrice != null) {
                            currency = offerPrice.c();
                            productPrice = offerPrice.a();
                            productPriceInMicro = String.valueOf(offerPrice.b());
                        }
                    }
                    // Unlike the CN path, this forwards the order's own orderId, orderType and
                    // ext, with pay channel type 2.
                    return createInternalOrder(orderInfo.roleId, orderInfo.serverId,
                            2, currency, orderInfo.orderType, orderInfo.gameOrderId, 0,
                            orderInfo.productId, orderInfo.ext, GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), orderInfo.orderId, PaymentLogger.getInstance().getEvent_session_id(),productPrice,productPriceInMicro);
                })
                .flatMapSingle(new Function<CheckPayResult, SingleSource<PurchaseDetails>>() {
                    @Override
                    public SingleSource<PurchaseDetails> apply(CheckPayResult checkPayResult) throws Exception {
                        // A null result makes this mapper return null, which RxJava 2 rejects with
                        // a NullPointerException. That exception arrives in onError and is
                        // reported as -1.
                        if (checkPayResult != null) {
                            //App设置自己的订单号
                            incompleteTransactionBean.setXdTradeNo(checkPayResult.tradeNo);
                            //更新后台生成订单号
                            if (paymentCallback != null && paymentCallback.originOrderInfo != null) {
                                // Overwrites the order's orderId with the server tradeNo, which
                                // submitOrder later sends as the app order id.
                                paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                            }
                            PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                            PaymentLogger.getInstance().orderCreateSuccess();
                            //如果有未完成的限时特价订单(promotionPurchase)，则弹窗询问是否领取，否则启动google play购买流程。
                            return checkPromotion(productId);
                        } else {
                            PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<PurchaseDetails>() {
                    @Override
                    protected void onStart() {
                        TDSLogger.i("startPaymentProcess ---> onStart");
                        super.onStart();
                        // START is sent as soon as the chain is subscribed, before the product
                        // query. Only onError below sends END; the success path in onNext sends
                        // none.
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(new WeakReference<>(activity), Constants.PurchasePrepareStage.START));
                        }
                    }

                    @Override
                    public void onNext(PurchaseDetails purchaseDetails) {
                        TDSLogger.i("startPaymentProcess ---> onNext" + purchaseDetails);
                        // Details with an originPurchase come from checkPromotion's match. In that
                        // case the dialog decides what happens, and no new billing flow is
                        // started.
                        if (purchaseDetails != null && purchaseDetails.originPurchase != null) {
                            //说明有未完成的订单，需要询问用户，是选择先完成订单还是新建订单
                            showPromotionExchangeDialog(activity, purchaseDetails);
                        } else {//说明没有未完成的订单
                            //这里将本次订单记录下来，以求追踪处理
                            IncompleteTransactionManager.getInstance().addTransaction(incompleteTransactionBean);
                            paymentCallback.currentIncompleteTransactionBean = incompleteTransactionBean;

                            startGooglePay(activity, productId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.e("startPaymentProcess ---> onError: " + e);
                        // Uses the same mapping as startGooglePay: connection and DNS errors give
                        // -2, and everything else gives -1.
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + e.getMessage()), null);
                        } else {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
                        }
                        TDSGlobalPaymentComponent.this.paymentCallback = null;
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(new WeakReference<>(activity), Constants.PurchasePrepareStage.END));
                        }
                    }

                    @Override
                    public void onComplete() {
                        TDSLogger.i("startPaymentProcess ---> onComplete");
                    }

                });
    }

    /**
     * 当前订单灌入服务器。
     *
     * @param purchaseDetails 购买的产品详细信息
     * @param paymentCallback 支付状态回调
     */
    public void submitOrder(PurchaseDetails purchaseDetails, XDGPaymentCallback<Object> paymentCallback, boolean isSupplyOrder) {
        // Uploads one purchase token for the order in paymentCallback.originOrderInfo. On success
        // it reports 0 with an event bean and then acknowledges or consumes the purchase. On
        // failure it reports -3 and hands the order to the legacy retry loop. A token already in
        // processingPurchaseMap is refused with -3 unless isSupplyOrder is true.
        TDSLogger.i("------start submitOrder------ isSupplyOrder:" + isSupplyOrder);

        if (initialized == false) {
            TDSLogger.i("------pay component not inited------");
            // Reports through the parameter and leaves the field as it was.
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }

        TDSLogger.i("------pay component inited------");
        XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;

        TDSLogger.i("------ tdsPurchaseUpdatePublishSubject pre ------");

        //对PurchaseDetails进行排重，避免重复订单进入后续流程，导致同一订单短时间内多次上传凭证
        //由于是特价订单，故添加一份到HashSet作为二次排重校验
        if (TextUtils.isEmpty(purchaseDetails.orderId)) {
            // This runs before the duplicate check, so even a refused duplicate keeps its token
            // hidden from checkPromotion.
            promotionTokenSet.add(purchaseDetails.purchaseToken);
        }
        if (!isSupplyOrder && processingPurchaseMap.containsKey(purchaseDetails.purchaseToken)) {
            if (tdsPurchaseUpdatePublishSubject != null) {
                tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
            }
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "订单处理中"), null);
            return;
        }

        // The token is marked before the upload starts and is not removed on any outcome. The
        // value stored here is "", whereas lostOrderSupply stores the orderId.
        processingPurchaseMap.put(purchaseDetails.purchaseToken, "");
        if (tdsPurchaseUpdatePublishSubject != null) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSOrderUpdateAction(currentPayActivityReference, purchaseDetails, Constants.OrderStatus.PROCESSING));
        }

        TDSLogger.i("------start submitOrder internal ------");
        // From here on the field holds this call's callback, and the handlers below set it back to
        // null.
        this.paymentCallback = paymentCallback;

        getGoogleBillingPayImpl().queryWithProduct(purchaseDetails.productId)
                .flatMapObservable(productDetails -> {
                    skuDetailsPrice = 0;
                    skuDetailsCurrency = "USD";
                    if (productDetails != null) {
                        r.a offerPrice = productDetails.c();
                        if (offerPrice != null) {
                            // Example: 4,990,000 gives 4.99, and 1,235,000 gives 1.24, because the
                            // division keeps two places with HALF_UP rounding.
                            BigDecimal microsPrice = new BigDecimal(offerPrice.b());
                            BigDecimal micros = BigDecimal.valueOf(1000000);
                            // skuDetailsPrice and skuDetailsCurrency are shared fields that this
                            // call overwrites. If there are no product details or no offer price,
                            // they stay at 0 and "USD", as reset above. The success callback
                            // reads them once the upload finishes.
                            skuDetailsPrice = microsPrice.divide(micros, 2, RoundingMode.HALF_UP).doubleValue();
                            skuDetailsCurrency = offerPrice.c();
                        }
                    }
                    return uploadPayCertificate(
                            orderInfo.gameOrderId,  //游戏订单号
                            orderInfo.productId,    //商品ID
                            purchaseDetails.purchaseToken,  //购买所得token
                            orderInfo.orderId, //App订单号
                            purchaseDetails.orderId,    //Google订单号
                            orderInfo.orderType,// 订单类型
                            orderInfo.serverId,// 区服id
                            orderInfo.roleId,// 角色id
                            orderInfo.ext// 自定义数据
                    );
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onFailure(int code, @j0 XDGError e) {
                        String errorCode = String.valueOf(e.getCode());
                        String errorMsg = e.getMessage();
                        PaymentLogger.getInstance().uploadPurchaseTokenFailed(
                                orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, errorCode, errorMsg);
                        // An upload failure reports -3, not -1, because the purchase is kept for
                        // the retry loop. The token is then removed from promotionTokenSet so that
                        // checkPromotion can offer it again.
                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                        //放到遗留订单监听中处理，延迟处理
                        dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                        TDSGlobalPaymentComponent.this.paymentCallback = null;
                        // 订单失败后需要重新领取
                        promotionTokenSet.remove(purchaseDetails.purchaseToken);
                    }

                    @Override
                    public void onSuccess(SubmitOrderResult submitOrderResult) {
                        if (submitOrderResult != null) {
                            if (submitOrderResult.isSuccess) {//说明上传灌入服务器成功
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                                // The bean carries skuDetailsPrice and skuDetailsCurrency as they
                                // stand when this handler runs, with quantity "1".
                                // showPurchaseResult tracks a purchase event from such a bean when
                                // it is passed one.
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(0, "上传凭证成功"), new XDGPurchaseEventParametersBean(orderInfo.gameOrderId, orderInfo.productId, skuDetailsPrice, skuDetailsCurrency, "1"));
                                getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(orderInfo.orderId, purchaseDetails.originPurchase);
                            } else {
                                //订单灌入服务器错误的逻辑
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId,
                                        orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult's isSuccess value is false");
                                // When isSuccess is false, the order is re-queued and the field
                                // cleared. Unlike the other two failure paths, this one leaves the
                                // token in promotionTokenSet.
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                //放到遗留订单监听中处理，延迟处理
                                dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                            }
                            TDSGlobalPaymentComponent.this.paymentCallback = null;
                        } else {//错误的响应格式
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId,
                                    orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult is null");
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                            //放到遗留订单监听中处理，延迟处理
                            dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                            TDSGlobalPaymentComponent.this.paymentCallback = null;
                            // 订单失败后需要重新领取
                            promotionTokenSet.remove(purchaseDetails.purchaseToken);
                        }
                    }
                }));
    }

    /*
       提交购买凭证到服务器
     */
    public Observable<SubmitOrderResult> uploadPayCertificate(String gameOrderId, String productId, String purchasesToken, String appOrderId, String googleOrderId,
                                                              int orderType, String serverId, String roleId, String ext) {
        // This log runs when the Observable is built. The call has no initialized check and always
        // sends 2 and 0 in the service's first and third parameters. Both submitOrder and the
        // legacy retry path use it.
        PaymentLogger.getInstance().uploadPurchaseToken(productId, appOrderId, googleOrderId);

        return getPaymentService().uploadPayCertificate(2, gameOrderId,
                0, productId, purchasesToken, appOrderId, googleOrderId,
                orderType, serverId, roleId, ext);
    }
}
