/*
 * Serves as the single payment entry point: it checks the user, config, region and parameters,
 * then sends each purchase down one of four paths. Those paths are a native WeChat Pay or Alipay
 * task, a QR-code scan flow, a web payment dialog, or the store-based flow that
 * TDSGlobalPaymentComponent drives outside the CN region. init must run first. It stores a weak
 * reference to the activity, subscribes to the purchase-update subject, hands that subject to the
 * global component and sets the initialized flag. Network lookups run on the io scheduler and
 * report back on the main thread through the caller's XDGPaymentCallback. Purchase updates
 * published by the component drive the loading toast and feed the repay dialog.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.app.FragmentManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.j0;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.StringUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.WeChatUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.cct.CustomTabUtils;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.PayChannelTypeBean;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl;
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.DialogCNNativeChoosePay;
import com.xd.intl.payment.ui.WebPaymentFragment;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.utils.WXPayApiHelper;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the AbsPaymentLib operations on one lazily created instance, so the activity
 * reference, the initialized flag and both subjects are shared by every caller.
 */
class XDPaymentCore extends AbsPaymentLib {

    /**
     * Handed to TDSGlobalPaymentComponent in init and observed by listenToTDSPurchaseUpdate;
     * because a PublishSubject replays nothing, only actions emitted after that subscription reach
     * the listener.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Relays the order info carried by TDSInternalOrderUpdateAction to whichever repay dialog
     * checkRefundStatusWithUI bound to it, so the dialog can refresh after a repaid item is
     * delivered.
     */
    private final PublishSubject<XDGOrderInfo> updateRepaySubject = PublishSubject.create();

    /**
     * Held weakly so the singleton does not keep a finished activity alive; get() can return null
     * once the activity is collected, and every UI step here reads it at the moment it runs.
     */
    private WeakReference<Activity> mWeakRefActivity;

    /**
     * Set only at the end of init and never cleared in this class; the query, refund, restore,
     * payWithProduct and payWithWeb methods refuse to run while it is false.
     */
    private boolean initialized;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile XDPaymentCore instance;

    public static XDPaymentCore getInstance() {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (XDPaymentCore.class) {
                if (instance == null) {
                    instance = new XDPaymentCore();
                }
            }
        }
        return instance;
    }

    /**
     * 输入参数，支付前的环境以及参数检查
     *
     * @param paymentCallback 支付回调，检查失败后不会传给实际的支付渠道接口，而是直接通过该回调透传给游戏使用方
     * @return 是否通过检查，通过为 true
     */
    private boolean checkPaymentEnvAvailable(String payType, PayDetailsParams tempParams, XDGPaymentCallback<Object> paymentCallback) {
        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // The anti-shake helper returns true for a click that comes too soon after the
            // previous one; the attempt is dropped without invoking the callback, so the caller
            // gets no result for it.
            return false;
        }

        // productId is read before the null check only for the start log, so null params log an
        // empty id; the rejections then run in the order user, config, region, params,
        // serverId/roleId.
        String productId = tempParams != null ? tempParams.getProductId() : "";
        // Opens a logged payment session tagged 2, where payWithProduct uses 0 and payWithWeb uses
        // 1; a redirect to payWithWeb below therefore logs a second start tagged 1.
        PaymentLogger.getInstance().paymentStart(productId, 2);
        // Each rejection follows the same pattern: a -1 result to the callback when one was given,
        // an error log, a paymentFailed record, and false so the caller stops.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            final String noUserMsg = "user is null, please login first!";
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, noUserMsg), null);
            }
            TDSLogger.e(noUserMsg);
            PaymentLogger.getInstance().paymentFailed("-1", noUserMsg);
            return false;
        }
        // check xd config file
        if (XDConfigManager.getInstance().getXdConfig() == null) {
            final String xdConfigNullMsg = "XDConfig is null, please check your XDConfig.json file";
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, xdConfigNullMsg), null);
            }
            TDSLogger.e(xdConfigNullMsg);
            PaymentLogger.getInstance().paymentFailed("-1", xdConfigNullMsg);
            return false;
        }
        // This check path serves only the CN region; other regions are expected to use
        // payWithProduct, which in turn rejects CN.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            final String notSupportRegionMsg = "current regionType is not supported except RegionType.CN";
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, notSupportRegionMsg), null);
            }
            TDSLogger.e(notSupportRegionMsg);
            PaymentLogger.getInstance().paymentFailed("-1", notSupportRegionMsg);
            return false;
        }

        if (tempParams == null) {
            final String errMsg = "PayDetailsParams is null, please check";
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
            }
            TDSLogger.e(errMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errMsg);
            return false;
        }

        String serverId = tempParams.getServerId();
        String roleId = tempParams.getRoleId();
        // TextUtils.isEmpty treats both null and "" as empty, so either gap in serverId or roleId
        // rejects the payment.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "pay params exception, serverId or roleId is empty."), null);
            }
            PaymentLogger.getInstance().paymentFailed("-1", "serverId or roleId is empty.");
            return false;
        }
        // The order info and inner callback are installed only when a callback exists, and they
        // are installed before any channel is chosen, so QR, native and web paths all share them.
        if (paymentCallback != null) {
            // 填充下订单所需的参数
            paymentCallback.fillOrderInfo(new XDGOrderInfo("", tempParams.getProductId(), tempParams.getRoleId(), tempParams.getServerId(), tempParams.getExt(), 3, 1, tempParams.getGameOrderId(), false));
            // On code 0 the inner callback logs completion and, when the transaction info is an
            // ADPurchaseEventParamsBean, reports the purchase to the ads helper; whatever the
            // code, it then shows the result on the activity current at that moment.
            paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult result, Object transactionInfo) {

                    if (result != null && result.code == 0) {
                        PaymentLogger.getInstance().paymentComplete();
                        if (transactionInfo instanceof ADPurchaseEventParamsBean) {
                            //Purchase
                            ADPurchaseEventParamsBean bean = (ADPurchaseEventParamsBean) transactionInfo;
                            try {
                                // Quantity is a string converted by StringUtils.toInt and revenue
                                // is narrowed with an int cast, which drops the fraction, e.g. a
                                // revenue of 6.99 is reported as 6.
                                ADsSdkHelper.logPurchaseEvent(new ADsPurchaseBean("", bean.getProductName(), bean.getProductID(), StringUtils.toInt(bean.getQuantity()), bean.getPaymentChannel(), bean.getCurrency(), true, (int) bean.getRevenue()));
                            } catch (Exception e) {
                                // A reporting exception is only logged, so a failure in the ads
                                // helper never blocks the purchase result from being shown.
                                TDSLogger.w("ADsSdkHelper logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }
                    TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), result, transactionInfo);
                }
            });
        }

        // The QR decision is made before the web decision. A true result lets the caller continue:
        // pay(payType) takes its scan branch, and pay(params) shows the channel chooser.
        if (needScanQRCodePay(payType)) {
            return true;
        }

        // Example: Alipay is installed outside sandbox or cloud, so needScanQRCodePay is false;
        // isAlipayEnable is false, so the web page opens here. False is returned because
        // payWithWeb now owns the callback.
        if (needUseWebPay(payType)) {
            payWithWeb(tempParams.getGameOrderId(), tempParams.getProductId(), tempParams.getProductName(), tempParams.getPayAmount(), tempParams.getRoleId(),
                    tempParams.getServerId(), tempParams.getExt(), paymentCallback);
            return false;
        }
        return true;
    }

    /**
     * 是否采用扫码支付。沙盒或云环境下不走扫码；否则未安装对应客户端，或未指定支付类型时走扫码。
     *
     * @param payType
     * @return true - 走扫码支付， false - 不走扫码支付。
     */
    private boolean needScanQRCodePay(String payType) {
        // Sandbox and cloud runs never scan; needUseWebPay returns true for them, so they always
        // end in web payment.
        if (TapSDKHelper.isRunInSandbox() || TapSDKHelper.isRunInCloud()) {
            return false;
        }

        // 微信、支付宝原生支付还是否需要扫码的逻辑
        boolean needScan = false;

        // Only the two known type strings and null are considered; any other non-null type leaves
        // needScan false.
        if ("WeChatPay".equals(payType)) {
            // 微信支付必须要进行微信客户端是否安装的判断，没有安装微信客户端走扫码逻辑
            needScan = !WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get());
        } else if ("Alipay".equals(payType)) {
            needScan = !AlipayApiHelper.isAlipayInstalledNative(mWeakRefActivity.get());
        } else if (payType == null) {
            // 没有选择 payType 时走扫码
            needScan = true;
        }
        return needScan;
    }

    /**
     * 是否使用 Web 支付：
     * - 沙盒或云环境下一定使用 Web 支付。
     * - WeChatPay：微信支付不可用时使用 Web 支付。
     * - AliPay：支付宝不可用时使用 Web 支付。
     * - 未指定支付类型：微信支付与支付宝均不可用时使用 Web 支付。
     *
     * @param payType
     * @return true 使用Web支付，false 不需要使用web支付
     */
    private boolean needUseWebPay(String payType) {
        // Mirrors the sandbox/cloud exclusion in needScanQRCodePay, which guarantees that these
        // environments take the web route whatever payType is.
        if (TapSDKHelper.isRunInSandbox() || TapSDKHelper.isRunInCloud()) {
            return true;
        }
        boolean needUseWebPay = false;

        if ("WeChatPay".equals(payType)) {
            // 微信支付不可用时走Web支付
            needUseWebPay = !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get());
        } else if ("Alipay".equals(payType)) {
            // Availability of the native Alipay channel is decided by
            // AlipayApiHelper.isAlipayEnable, separately from the installed-app check used for the
            // QR decision.
            needUseWebPay = !AlipayApiHelper.isAlipayEnable();
        } else if (payType == null) {
            // 没有选择 payType 时，微信支付和支付宝都不可用才走Web支付
            needUseWebPay = !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get()) && !AlipayApiHelper.isAlipayEnable();
        }
        return needUseWebPay;
    }

    @Override
    public void checkRefundStatus(XDGPaymentCallback<Object> paymentCallback) {
        // Both refund entry points share the same UI flow; there is no variant here that skips the
        // repay dialog.
        checkRefundStatusWithUI(paymentCallback);
    }

    /***
     * 查询退款列表，有待补单的商品时弹出补单列表
     */
    @Override
    public void checkRefundStatusWithUI(XDGPaymentCallback<Object> paymentCallback) {
        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // A too-fast repeat click returns without calling the callback.
            return;
        }
        // paymentCallback is dereferenced without a null check throughout this method, so callers
        // must pass one.
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        // After this user check, the refund list comes from CNPaymentComponent in the CN region
        // and from the global component elsewhere; it is fetched on the io scheduler and handled
        // on the main thread.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "user is null, please login first!"), null);
            return;
        }

        (XDConfigManager.getInstance().isRegionTypeCN()
                ? CNPaymentComponent.queryRefundList() : TDSGlobalPaymentComponent.getInstance().fetchRefundList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<RefundDetailsWrapper>() {

                    @Override
                    public void onSuccess(RefundDetailsWrapper refundDetailsWrapper) {
                        if (refundDetailsWrapper != null) {
                            // An empty list is a success with code 0 and no dialog; only a
                            // non-empty list opens the repay dialog.
                            if (refundDetailsWrapper.refundDetailsList.isEmpty()) {
                                paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "no repay list"), null);
                            } else {
                                // The dialog is built for the configured country or region and
                                // shown on the activity's framework FragmentManager under its own
                                // TAG.
                                RepayProductListDialogFragment dialogFragment = RepayProductListDialogFragment.newInstance(XDConfigManager.getInstance().getCountryOrRegion());
                                dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), RepayProductListDialogFragment.TAG);
                                // 这里需要等弹出补单Dialog前再进行，补单后物品发放更新DialogAdapter的数据
                                dialogFragment.bindUpdateRepaySubject(updateRepaySubject);
                                // In the non-empty case the caller hears back only when the dialog
                                // signals completion, again with code 0, not when the dialog is
                                // first shown.
                                dialogFragment.setRepayCompleteCallback(new RepayProductListDialogFragment.RepayCompleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "repay complete"), null);
                                    }
                                });
                            }
                        } else {
                            // A null wrapper counts as a failure, distinct from an empty list, and
                            // is reported with code -1.
                            TDSLogger.e("checkRefundStatusWithUI error: " + "refundDetailsWrapper is null");
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "refundDetailsWrapper is null"), null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @j0 XDGError err) {
                        // The network error's message is passed through unchanged as the -1
                        // result's message.
                        final String errMessage = err.getMessage();
                        TDSLogger.e("checkRefundStatusWithUI error: " + errMessage);
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errMessage), null);
                    }
                }));
    }

    /**
     * 初始化支付模块
     *
     * @param activity
     */
    @Override
    public void init(Activity activity) {

        // A new weak reference is made only when none exists or it points at a different activity;
        // calling init again with the same activity keeps the old one.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }

        // The listener subscribes before the component receives the subject, so actions the
        // component publishes from its own init onward are observed. Each call to init adds one
        // more subscription.
        listenToTDSPurchaseUpdate();
        TDSGlobalPaymentComponent.getInstance().init(tdsPurchaseUpdatePublishSubject);
        IncompleteTransactionManager.getInstance().init();
        // Set last, so the guarded methods stay blocked until the component and the
        // incomplete-transaction manager have both been initialised.
        initialized = true;
    }

    @Override
    public void pay(PayDetailsParams tempParams, XDGPaymentCallback<Object> paymentCallback) {

        // With a null payType, runs outside sandbox or cloud pass the QR check and reach the
        // chooser below. Sandbox and cloud runs are redirected to web payment inside the check and
        // return here.
        if (!checkPaymentEnvAvailable(null, tempParams, paymentCallback)) {
            return;
        }

        // 查询商品信息后弹出支付方式选择框
        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        if (productSkuInfoList != null && !productSkuInfoList.isEmpty()) {
                            // Only the first returned SKU is used; a lookup that yields several
                            // entries ignores the rest.
                            ProductSkuInfo originSkuInfo = productSkuInfoList.get(0);
                            DialogCNNativeChoosePay cnNativeChoosePay = DialogCNNativeChoosePay.newInstance(tempParams, originSkuInfo, paymentCallback);
                            // The dialog is created just above, so isAdded guards only against
                            // showing the same instance twice.
                            if (!cnNativeChoosePay.isAdded()) {
                                cnNativeChoosePay.show(mWeakRefActivity.get().getFragmentManager(), "DialogCNNativeChoosePay");
                            }
                        } else {
                            if (paymentCallback != null) {
                                // Lookup failures here are delivered through onPaymentCallbackReal
                                // rather than onPaymentCallback, and no paymentFailed record is
                                // written, unlike the typed pay method.
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "start pay process error, query product sku info result is null or empty."), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @j0 XDGError error) {
                        if (paymentCallback != null) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, error.getMessage()), null);
                        }
                    }
                }));

    }

    /**
     * 统一支付流程
     *
     * @param payType  支付类型
     * @param tempParams 支付信息
     */
    @Override
    public void pay(String payType, PayDetailsParams tempParams, XDGPaymentCallback<Object> paymentCallback) {

        // The environment check runs before the type check, so in sandbox or cloud even an
        // unsupported type is redirected to web payment before it can be rejected below.
        if (!checkPaymentEnvAvailable(payType, tempParams, paymentCallback)) {
            return;
        }

        // Outside sandbox or cloud an unknown type such as "Foo" passes the check (no scan, no
        // web) and is rejected here with code -1.
        if (!"Alipay".equals(payType) && !"WeChatPay".equals(payType)) {
            final String errMsg = "unsupported payType:" + payType
                    + ", please use defined type PayType.ALIPAY or PayType.WECHAT_PAY instead";
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
            }
            TDSLogger.e(errMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errMsg);
            return;
        }

        // Records the chosen channel on the current logging session before any channel-specific
        // work starts.
        PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType);

        // The QR branch shows a loading toast, and both the success and failure listeners dismiss
        // it before reporting.
        if (needScanQRCodePay(payType)) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                        @Override
                        public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                            TDSToastManager.instance().dismiss();
                            if (productSkuInfoList != null && !productSkuInfoList.isEmpty()) {
                                ProductSkuInfo originSkuInfo = productSkuInfoList.get(0);
                                // The event parameters carry the sale price parsed to a double,
                                // the SKU currency and a fixed quantity of "1"; the channel bean
                                // is derived from the type string.
                                CNPaymentComponent.startScanQRCodePaymentProcess(mWeakRefActivity.get(), tempParams, originSkuInfo, PayChannelTypeBean.generateByPayType(payType),
                                        new XDGPurchaseEventParametersBean(tempParams.getGameOrderId(), tempParams.getProductId(), StringUtils.toDouble(originSkuInfo.salePrice),
                                                originSkuInfo.currency, "1"), paymentCallback);
                            } else {
                                PaymentLogger.getInstance().paymentFailed("-1", "start pay process error, query product sku info result is null or empty.");
                                if (paymentCallback != null) {
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "start pay process error, query product sku info result is null or empty."), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, @j0 XDGError error) {
                            TDSToastManager.instance().dismiss();
                            String errMsg = error.getMessage();
                            PaymentLogger.getInstance().paymentFailed("-1", errMsg);
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errMsg), null);
                            }
                        }
                    }));
            // Returning here keeps the native task path below from also starting for a QR payment.
            return;
        }

        // Assigned exactly once in either branch, which keeps it effectively final so the
        // anonymous listener below can capture it.
        AbsPayTask payTask;
        if ("WeChatPay".equals(payType)) {
            //wechat pay
            try {
                // A missing WeChat app stops the payment with code -1. This is checked again here
                // even though needScanQRCodePay already sent the uninstalled case to QR.
                if (!WXPayApiHelper.Companion.getInstance().isWXAppInstalled(mWeakRefActivity.get())) {
                    final String wechatNotInstallMsg = "WeChat App not installed";
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, wechatNotInstallMsg), null);
                    }
                    TDSLogger.e("check wechat app installed status error: " + wechatNotInstallMsg);
                    PaymentLogger.getInstance().paymentFailed("-1", wechatNotInstallMsg);
                    return;
                }
            } catch (Throwable t) {
                // If the install check itself throws, the error is only logged and the WeChat task
                // is still created, so the flow continues.
                TDSLogger.e("check wechat app installed status error: " + t.getMessage());
            }
            payTask = new WechatPayTaskImpl();
        } else {
            // alipay
            payTask = new AlipayTaskImpl();
        }

        // A fresh SKU lookup supplies the price, currency and name that the native task needs
        // before the payment process starts.
        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        if (productSkuInfoList != null && !productSkuInfoList.isEmpty()) {
                            ProductSkuInfo originSkuInfo = productSkuInfoList.get(0);
                            // The event parameters are attached to the task before
                            // startCNNativePayProcess, using the first SKU's sale price, currency
                            // and name with quantity "1" and the chosen channel.
                            payTask.setPurchaseEventParametersBean(
                                    new ADPurchaseEventParamsBean(tempParams.getGameOrderId(), tempParams.getProductId(),
                                            StringUtils.toDouble(originSkuInfo.salePrice), originSkuInfo.currency, "1",
                                            originSkuInfo.productSkuName, payType));
                            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(mWeakRefActivity.get(), payTask, tempParams, originSkuInfo, paymentCallback);
                        } else {
                            // An empty or null lookup is logged as a failure and reported through
                            // onPaymentCallbackReal; no task is started.
                            PaymentLogger.getInstance().paymentFailed("-1", "start pay process error, query product sku info result is null or empty.");
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "start pay process error, query product sku info result is null or empty."), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @j0 XDGError error) {
                        String errMsg = error.getMessage();
                        PaymentLogger.getInstance().paymentFailed("-1", errMsg);
                        if (paymentCallback != null) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errMsg), null);
                        }
                    }
                }));
    }

    /**
     * <p>
     * 国外版使用 SDK 进行下单逻辑
     *
     * @param productSkuCode   商品 ID
     * @param paymentCallback 支付回调
     */
    @Override
    public void payWithProduct(String gameOrderId, String productSkuCode, String roleId, String serverId, String ext, XDGPaymentCallback<Object> paymentCallback) {

        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // A too-fast repeat click returns without a callback and before the session is logged.
            return;
        }
        // Logs the session start tagged 0; each later rejection records paymentFailed against that
        // session.
        PaymentLogger.getInstance().paymentStart(productSkuCode, 0);
        // paymentCallback is used without a null check here, so callers must supply one; the
        // checks run in the order init, region, user.
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            paymentCallback.onPaymentCallback(
                    new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        // This store-based path is refused in the CN region, the mirror image of the CN-only check
        // used by the pay methods.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            final String regionNotSupportedMsg = "your regionType is CN, Google Payment is not support.";
            PaymentLogger.getInstance().paymentFailed("-1", regionNotSupportedMsg);
            paymentCallback.onPaymentCallback(
                    new XDGPaymentResult(-1, regionNotSupportedMsg), null);
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.getInstance().paymentFailed("-1", "user is null, please login first!");
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "user is null, please login first!"), null);
            return;
        }

        // The loading toast is not dismissed in this method; listenToTDSPurchaseUpdate hides it
        // when the component publishes a non-processing order status or a non-start prepare stage.
        TDSToastManager.instance().showLoading(mWeakRefActivity.get(), Integer.MAX_VALUE);

        if (TextUtils.isEmpty(gameOrderId)) {
            // A missing or empty game order id is replaced by a random UUID string, so every order
            // sent on has a non-empty id.
            gameOrderId = UUID.randomUUID().toString();
        }

        // 填充下订单所需的参数
        paymentCallback.fillOrderInfo(new XDGOrderInfo("", productSkuCode, roleId, serverId, ext, 0,
                0, gameOrderId, false));
        // The inner callback only shows the result; it does not report to the ads helper as the CN
        // path's callback does.
        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object transactionInfo) {
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), result,
                        transactionInfo);
            }
        });
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(mWeakRefActivity.get(), productSkuCode, paymentCallback);
    }

    @Override
    public void payWithWeb(String gameOrderId, String productSkuCode, String productName, double payAmount, String roleId, String serverId, String extras, XDGPaymentCallback<Object> paymentCallback) {
        // Repeat clicks are dropped without a callback. Unlike the other public methods, this one
        // tolerates a null paymentCallback at every step.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // Session tag 1 marks the web route; when reached from checkPaymentEnvAvailable, this
        // follows an earlier start tagged 2.
        PaymentLogger.getInstance().paymentStart(productSkuCode, 1);

        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            }
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.getInstance().paymentFailed("-1", "user is null, please login first!");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "user is null, please login first!"), null);
            }
            return;
        }

        // There is no region check here: the region decides only which dialog is shown and whether
        // a redirect address is added.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "payWithWeb params exception, serverId or roleId is empty."), null);
            }
            return;
        }

        // The config is read without a null check; the first dereference sits inside the try
        // below, so an exception there is logged and leaves uri null.
        final XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();

        Uri uri = null;
        try {
            // The configured web pay URL first goes through host replacement, then is parsed into
            // a Uri that serves as the base for the query parameters.
            String webPayUrl = HostReplaceUtil.getInstance().getReplacedHost(xdConfig.webPayUrl);
            uri = Uri.parse(webPayUrl);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }

        // A parse failure, or an exception from the config or host replacement, ends the payment
        // with code -1 before any loading toast is shown.
        if (uri == null) {
            final String errMsg = "parse webPayUrl error, uri is null.";
            TDSLogger.e(errMsg);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "parse webPayUrl error, please check!"), null);
            }
            return;
        }
        // The loading toast shown here is dismissed by every cancel, complete and failure callback
        // of both dialog types.
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderId", gameOrderId);
        params.put("productName", productName);
        params.put("payAmount", Double.toString(payAmount));
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        // The region parameter is added only when non-empty, so the page can tell an absent region
        // from an empty one.
        final String regionOrCountryCode = EnvHelper.getTargetCountryOrRegion();
        if (!TextUtils.isEmpty(regionOrCountryCode)) {
            params.put("region", regionOrCountryCode);
        }
        params.put("appId", xdConfig.appId);
        params.put("lang", Res.INSTANCE.getLang());
        params.put("productSkuCode", productSkuCode);
        // 参考游戏自定义附加数据
        params.put("extras", extras);
        // 链路跟踪
        params.put("eventSessionId", PaymentLogger.getInstance().getEvent_session_id());
        // Web端身份校验
        params.put("platform", "Android");
        // The SDK version is a fixed string sent as sdkVer alongside the platform name.
        final String xdSdkVersion = "6.17.3";
        params.put("sdkVer", xdSdkVersion);

        // Tells the page whether the WeChat app is installed, as "1" or "0".
        params.put("wxApp", WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get()) ? "1" : "0");

        // sign参数 sign=md5(productSkuCode + roleId + serverId + timeStamp + clientId) + "," + timeStamp
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The leading "" makes every part a string concatenation, so a null field enters the hash
        // as the text "null".
        String sign = SignHelper.md5("" + productSkuCode + roleId + serverId + timeStamp + xdConfig.clientId);
        sign = sign + "," + timeStamp;
        params.put("sign", sign);
        // Only the non-CN web fragment gets a redirect address; the CN dialog handles results
        // through its own callback.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // 设置h5回调地址
            params.put("redirect_uri", CustomTabUtils.getCCTRedirectUrl());
        }

        // Cloud is tested before sandbox, so a run reporting both is labelled "cloud"; anything
        // else is "local".
        String env = TapSDKHelper.isRunInCloud() ? "cloud" : TapSDKHelper.isRunInSandbox() ? "sandbox" : "local";
        params.put("env", env);

        Uri locationUri = HttpUtils.buildUri(uri, params);
        // The full URL, including the sign, is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("PayWithWeb load web url: " + locationUri.toString());
        }

        SafeDialogFragment webPaymentFragment;
        // The manager comes from the weakly held activity, read at this moment.
        FragmentManager manager = mWeakRefActivity.get().getFragmentManager();
        String tag;
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // The CN dialog is titled from the string resource "tds_payment_center" and loads the
            // built URL.
            CNWebPayDialogFragment cnWebPayDialog = CNWebPayDialogFragment.newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"), locationUri.toString());
            cnWebPayDialog.setWebPayCallback(new CNWebPayDialogFragment.WebPayCallback() {
                @Override
                public void payCancel() {
                    // A cancel reports result code 1 to the caller while logging "-1" as the
                    // failure code in this CN dialog.
                    PaymentLogger.getInstance().paymentFailed("-1", "user cancel");
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payFailed(int errorCode, String msg) {
                    // The dialog's numeric error code is logged as a string, while the caller
                    // always receives -1 with the dialog's message.
                    PaymentLogger.getInstance().paymentFailed("" + errorCode, msg);
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, msg), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });

            webPaymentFragment = cnWebPayDialog;
            tag = "CNWebPayDialogFragment";
        } else {
            webPaymentFragment = WebPaymentFragment.newInstance(locationUri.toString(), new WebPaymentFragment.WebPayCallback() {
                @Override
                public void payCancel() {
                    // In the non-CN fragment a cancel is logged with code "1", matching the result
                    // code 1 given to the caller.
                    PaymentLogger.getInstance().paymentFailed("1", "user cancel");
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payError(String msg) {
                    // Web errors are logged with a "web pay error: " prefix, but the caller
                    // receives the raw message.
                    PaymentLogger.getInstance().paymentFailed("-1", "web pay error: " + msg);
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, msg), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });

            tag = "WebPaymentFragment";
        }

        // Both branches assign the fragment and a tag before this shared show call, so exactly one
        // dialog is opened.
        webPaymentFragment.show(manager, tag);
    }

    @Override
    public void queryProductList(List<String> productIds, XDGPaymentCallback<List<ProductSkuInfo>> paymentCallback) {
        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // A too-fast repeat click returns without a callback.
            return;
        }

        // paymentCallback is dereferenced without a null check, so callers must pass one.
        if (!initialized) {
            paymentCallback.onPaymentCallback(
                    new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        // Loading is shown only when init has stored a reference; both result listeners dismiss
        // it.
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }

        final String regionOrCountryCode = EnvHelper.getTargetCountryOrRegion();

        // The whole id list is queried for the target country or region, in one request.
        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(productIds, regionOrCountryCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfos) {
                        TDSToastManager.instance().dismiss();
                        XDGPaymentResult paymentResult = new XDGPaymentResult(0, "获取商品列表成功");
                        // A null list is a failure with code -1, while an empty list is still a
                        // success with code 0 and the empty list.
                        if (productSkuInfos != null) {
                            paymentCallback.onPaymentCallback(paymentResult, productSkuInfos);
                        } else {
                            final String failedMsg = "productSkuInfos is null";
                            TDSLogger.e("queryProductList error: " + failedMsg);
                            XDGPaymentResult errResult = new XDGPaymentResult(-1, "获取商品列表失败: " + failedMsg);
                            paymentCallback.onPaymentCallback(errResult, null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @j0 XDGError err) {
                        TDSToastManager.instance().dismiss();
                        final String errMsg = err.getMessage();
                        final String failedMsg = "queryProductList error: " + errMsg;
                        TDSLogger.e(failedMsg);
                        XDGPaymentResult errResult = new XDGPaymentResult(-1, "获取商品列表失败: " + errMsg);
                        paymentCallback.onPaymentCallback(errResult, null);
                    }
                }));
    }

    @Override
    public void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback) {
        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(
                    new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        // Each PurchaseDetails is turned into an XDGTransactionInfo through its Builder, keeping
        // order; a null input list maps to an empty list, which counts as success.
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase().map(new Function<List<PurchaseDetails>, List<XDGTransactionInfo>>() {
            @Override
            public List<XDGTransactionInfo> apply(List<PurchaseDetails> purchaseDetails) throws Exception {
                List<XDGTransactionInfo> transactionInfoList = new ArrayList<>();
                if (purchaseDetails != null) {
                    for (int i = 0; i < purchaseDetails.size(); i++) {
                        transactionInfoList.add(new XDGTransactionInfo.Builder(purchaseDetails.get(i)).build());
                    }
                }
                return transactionInfoList;
            }
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new AbstractSubscriber(new Callback<List<XDGTransactionInfo>>() {
            @Override
            public void onCallback(List<XDGTransactionInfo> xdgPurchaseList, XDGError err) {
                XDGPaymentResult paymentResult;

                // Only a null list counts as failure; the message uses the error's text, or
                // "unknown error" when no error object came with it.
                if (xdgPurchaseList != null) {
                    paymentResult = new XDGPaymentResult(0, "获取购买列表成功");
                } else {
                    final String errMsg;
                    if (err != null) {
                        errMsg = "获取商品列表失败: " + err.getMessage();
                    } else {
                        errMsg = "获取商品列表失败: " + "unknown error";
                    }
                    TDSLogger.e("queryRestoredPurchases error: " + errMsg);
                    paymentResult = new XDGPaymentResult(-1, errMsg);
                    xdgPurchaseList = null;
                }
                paymentCallback.onPaymentCallback(paymentResult, xdgPurchaseList);
            }
        }));
    }

    @Override
    public void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<GoogleProductDetails>> paymentCallback) {
        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(
                    new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        // The Google product query runs on a new thread, and its single result or error is
        // delivered on the main thread.
        TDSGlobalPaymentComponent.getInstance().queryWithProducts(productIds).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<List<GoogleProductDetails>>() {
             @Override
             public void onSuccess(List<GoogleProductDetails> googleProductDetails) {
                 // A null list gives no callback at all; only a non-null list is reported with
                 // code 0.
                 if (googleProductDetails != null) {
                     paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "获取商品列表成功"),
                             googleProductDetails);
                 }
             }
             @Override
             public void onError(Throwable e) {
                 // Errors are logged, and their message is passed to the caller with code -1.
                 TDSLogger.e("queryWithProductIds error:" + e.getMessage());
                 paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, e.getMessage()), null);
             }
         });
    }

    @Override
    public void restorePurchase(XDGTransactionInfo transactionInfo, String gameOrderId, String productId, String roleId, String serverId, String ext,
                                XDGPaymentCallback<Object> paymentCallback) {
        // 点击抖动检查
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // A too-fast repeat click returns without a callback.
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(
                    new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        // 填充下订单所需的不同参数
        paymentCallback.fillOrderInfo(new XDGOrderInfo("0", productId, roleId, serverId, ext, 3,
                1, gameOrderId, false));

        // transactionInfo must be non-null; its original purchase details are preferred, and the
        // replenishment details are used only when the original is absent.
        PurchaseDetails purchaseDetails = transactionInfo.getOriginPurchaseDetails();

        if (purchaseDetails == null) {
            purchaseDetails = transactionInfo.replenishmentOrderPurchaseDetails;
        }

        // Without either source there is nothing to submit, so the restore fails with code -1.
        if (purchaseDetails == null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "your transactionInfo is error, please check!"), null);
            return;
        }
        // The selected purchase is submitted with the caller's callback, which already carries the
        // order info filled above.
        TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, paymentCallback, false);

    }

    private void listenToTDSPurchaseUpdate() {
        // Actions are handled on the main thread because each branch touches the toast or feeds
        // the repay dialog's subject.
        tdsPurchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber(new Callback<TDSPurchaseUpdateAction>() {
                    @Override
                    public void onCallback(TDSPurchaseUpdateAction tdsPurchaseUpdateAction, XDGError err) {
                        // An order update keeps the loading toast up only while its status is
                        // PROCESSING; any other status dismisses it, which also ends the toast
                        // started by payWithProduct.
                        if (tdsPurchaseUpdateAction instanceof TDSOrderUpdateAction) {
                            if (((TDSOrderUpdateAction) tdsPurchaseUpdateAction).orderStatus == Constants.OrderStatus.PROCESSING) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (tdsPurchaseUpdateAction instanceof TDSPurchasePrepareAction) {
                            // A prepare update shows loading at the START stage and dismisses it
                            // at every other stage.
                            if (((TDSPurchasePrepareAction) tdsPurchaseUpdateAction).stage == Constants.PurchasePrepareStage.START) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (tdsPurchaseUpdateAction instanceof TDSInternalOrderUpdateAction) {
                            // Internal order updates are forwarded unchanged, so a repay dialog
                            // bound in checkRefundStatusWithUI can refresh the delivered item.
                            updateRepaySubject.onNext(((TDSInternalOrderUpdateAction) tdsPurchaseUpdateAction).orderInfo);
                        } else {
                            // Any other action, including a null one delivered together with an
                            // error, is only logged, using the error's message or "unknown error".
                            final String errMsg = "tdsPurchaseUpdatePublishSubject error: " + (err == null ? "unknown error" : err.getMessage());
                            TDSLogger.e(errMsg);
                        }
                    }
                }));
    }
}
