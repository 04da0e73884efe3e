/*
 * Keeps a persisted set of unfinished purchase records and resends their purchase data to the
 * server. init must run first: it loads the set from a preferences JSON string into a
 * CopyOnWriteArraySet and starts the delayed retry subscription; before that, addTransaction and
 * both removeTransaction overloads throw IllegalStateException. Each change rewrites the whole
 * stored set through updateLocalCache. checkIncompleteTransaction4Upload matches queried purchases
 * to cached records by product id and passes each match to uploadPayCertificate. A failed upload
 * is pushed onto dealLegacyOrderPS and retried five seconds later, while a confirmed upload
 * triggers consumption of the purchase.
 */
package com.xd.intl.payment.utils;

import android.text.TextUtils;

import androidx.annotation.j0;

import com.android.billingclient.api.t;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.SP;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.DealLegacyOrderAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * 未完成订单缓存管理器
 */
public class IncompleteTransactionManager {

    private static final String CACHE_TRANSACTION_SP_NAME = "incompleteTransactionCacheSP";
    private static final String CACHE_KEY = "key_incomplete_transaction";
    /**
     * Assigned only inside getInstance's synchronized block; volatile lets the unsynchronized
     * first check see a fully built instance.
     */
    private static volatile IncompleteTransactionManager instance;
    /**
     * Retry queue for failed uploads. Its single subscriber is added by init, and a PublishSubject
     * delivers nothing that was emitted before that subscription.
     */
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPS = PublishSubject.create();
    private Gson mGson;
    private SP transactionSP;
    /**
     * Null until init. It is a CopyOnWriteArraySet, so it can be changed while being iterated, as
     * removeTransactionByProductId does.
     */
    private Set<IncompleteTransactionBean> cacheTransactionSet;
    /**
     * Set as the last step of init; read by checkInit and by init itself to skip a second run.
     */
    private boolean isInitialized;

    private IncompleteTransactionManager() {

    }

    private void checkInit() {
        if (!isInitialized) {
            throw new IllegalStateException("manager not initialized!");
        }
    }

    public static IncompleteTransactionManager getInstance() {
        if (instance == null) {
            synchronized (IncompleteTransactionManager.class) {
                if (instance == null) {
                    instance = new IncompleteTransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each action waits five seconds (delay uses the computation scheduler by default) and is then
     * handled on the main thread. A repeated upload can fail and push a new action, so one record
     * is retried every five seconds until the server reports success.
     */
    private void observeDealLegacyOrder() {
        dealLegacyOrderPS
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DealLegacyOrderAction>() {

                    @Override
                    public void onNext(DealLegacyOrderAction action) {
                        LegacyOrder legacyOrder = action.legacyOrder;
                        if (legacyOrder != null) {
                            // Retries with the order info and the purchase that were stored when
                            // the failure was queued.
                            uploadPayCertificate(legacyOrder.orderInfo, legacyOrder.purchaseDetails.originPurchase);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.e("dealLegacyOrderPS onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes every cached record whose product id equals the argument, so duplicates go too; a
     * null or empty id removes nothing. Removing inside the loop is allowed because the set's
     * iterator walks a snapshot and never throws ConcurrentModificationException. Nothing is
     * persisted here, so callers follow with updateLocalCache.
     */
    private void removeTransactionByProductId(String productId) {

        if (!TextUtils.isEmpty(productId)) {
            for (IncompleteTransactionBean bean : cacheTransactionSet) {
                if (TextUtils.equals(bean.getProductId(), productId)) {
                    cacheTransactionSet.remove(bean);
                }
            }
        }
    }

    /**
     * Serializes the whole set and overwrites the single preference key, so after each change the
     * stored copy matches memory; the JSON is logged only when debug logging is on.
     */
    private void updateLocalCache() {
        String jsonString = mGson.toJson(cacheTransactionSet);
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("IncompleteTransactionBean: " + jsonString);
        }
        transactionSP.putString(CACHE_KEY, jsonString);
    }

    /**
     * 上报未完成的订单的purchaseToken
     *
     * @param orderInfo      订单信息
     * @param googlePurchase 未完成订单的支付凭证
     */
    private void uploadPayCertificate(final XDGOrderInfo orderInfo, final t googlePurchase) {

        // A null order info ends the attempt with no log and no retry; googlePurchase is used
        // without a null check.
        if (orderInfo == null) {
            return;
        }

        // The request runs on the io scheduler, and its callbacks run on the main thread.
        TDSGlobalPaymentComponent.getInstance().uploadPayCertificate(
                        orderInfo.gameOrderId,
                        orderInfo.productId,
                        googlePurchase.i(),
                        orderInfo.orderId,
                        googlePurchase.c(),
                        orderInfo.orderType,
                        orderInfo.serverId,
                        orderInfo.roleId,
                        orderInfo.ext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<SubmitOrderResult>(new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onSuccess(SubmitOrderResult bean) {
                        // A response can arrive yet carry isSuccess false; that case is logged
                        // with code -1 and retried just like a transport failure.
                        if (bean.isSuccess) {
                            TDSLogger.i("ITM: incomplete transaction upload purchase success.");
                            PaymentLogger.getInstance()
                                    .uploadPurchaseTokenSuccess(
                                            orderInfo.productId,
                                            orderInfo.orderId,
                                            googlePurchase.c());
                            // Consumption is requested only after the server confirms the upload.
                            TDSGlobalPaymentComponent.getInstance().consumeGooglePurchaseInBackground(orderInfo.orderId, googlePurchase);
                        } else {
                            TDSLogger.i("ITM: incomplete transaction upload purchase failed.");
                            PaymentLogger.getInstance()
                                    .uploadPurchaseTokenFailed(
                                            orderInfo.productId,
                                            orderInfo.orderId,
                                            googlePurchase.c(),
                                            "-1",
                                            "submitOrderResult's isSuccess value is false");

                            // Wraps the same order info and purchase for the five-second retry in
                            // observeDealLegacyOrder.
                            dealLegacyOrderPS.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, new PurchaseDetails.Builder(googlePurchase).build())));
                        }
                    }

                    @Override
                    public void onFailure(int code, @j0 XDGError e) {
                        // Logs the XDGError's code and message, then queues the same retry as the
                        // rejected case.
                        TDSLogger.i("ITM: incomplete transaction upload purchase error: " + e.getMessage());
                        // 上报失败
                        PaymentLogger.getInstance()
                                .uploadPurchaseTokenFailed(
                                        orderInfo.productId,
                                        orderInfo.orderId,
                                        googlePurchase.c(),
                                        Integer.toString(e.getCode()),
                                        e.getMessage());

                        dealLegacyOrderPS.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, new PurchaseDetails.Builder(googlePurchase).build())));
                    }
                }));
    }

    /**
     * 新增一笔未完成的订单
     *
     * @param incompleteTransactionBean 未完成的订单信息
     */
    public void addTransaction(IncompleteTransactionBean incompleteTransactionBean) {
        checkInit();
        // A null record is ignored, and nothing is persisted.
        if (incompleteTransactionBean != null) {
            // 重新加的时候已经有了旧的，那么就移除旧的新加新的，以最新的为准
            removeTransactionByProductId(incompleteTransactionBean.getProductId());
            // After the product-id removal, the set holds one record for this product; for
            // example, adding a second record for product P replaces the first instead of keeping
            // both.
            cacheTransactionSet.add(incompleteTransactionBean);
            updateLocalCache();
        }
    }

    /**
     * 检测是否有未完成的订单，有则上报其支付凭证完成订单
     */
    public void checkIncompleteTransaction4Upload() {
        // Copies the cache before the asynchronous query so that the match loop works on a fixed
        // set even if records are added or removed meanwhile.
        final Set<IncompleteTransactionBean> tempTransactionSet = new HashSet<>(cacheTransactionSet.size());
        tempTransactionSet.addAll(cacheTransactionSet);

        // Purchases are queried on a new thread and handled on the main thread.
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<PurchaseDetails>>() {
                    @Override
                    public void onNext(List<PurchaseDetails> purchaseDetailList) {
                        TDSLogger.i("ITM: checkIncompleteTransaction4Upload purchaseDetail size: " + purchaseDetailList.size());
                        // 记录未匹配到购买凭证的未完成订单
                        Set<IncompleteTransactionBean> tempMismatchTransaction = new HashSet<>(tempTransactionSet);
                        // The mismatch set comes from the snapshot, less the entries removed from
                        // the cache since, so an entry added or finished while the query runs is
                        // not counted as mismatched.
                        tempMismatchTransaction.retainAll(cacheTransactionSet);
                        for (PurchaseDetails purchaseDetails : purchaseDetailList) {
                            t googlePurchase = purchaseDetails.originPurchase;
                            TDSLogger.i("ITM: query purchase: " + googlePurchase.toString());
                            // 1: 已购买状态
                            if (googlePurchase.g() == 1 &&
                                    !TextUtils.isEmpty(googlePurchase.c())) {
                                for (IncompleteTransactionBean transactionBean : tempTransactionSet) {
                                    TDSLogger.i("ITM: incomplete transaction : " + transactionBean.toString());
                                    // Compares against the first entry of f() only. The first
                                    // matching record wins, and the break keeps other records from
                                    // using this purchase; a second purchase of the same product
                                    // would match the same record again.
                                    if (TextUtils.equals(transactionBean.getProductId(), googlePurchase.f().get(0))) {
                                        tempMismatchTransaction.remove(transactionBean);
                                        // The order info is rebuilt from the cached record, with
                                        // fixed 0, 0 and false for the remaining constructor
                                        // arguments.
                                        XDGOrderInfo orderInfo = new XDGOrderInfo(transactionBean.getXdTradeNo(), transactionBean.getProductId(), transactionBean.getGameRoleId(), transactionBean.getGameServerId(),
                                                transactionBean.getGameExt(), 0, 0, transactionBean.getGameOrderId(), false);
                                        uploadPayCertificate(orderInfo, googlePurchase); // 上报purchaseToken
                                        break;
                                    }
                                }
                            }
                        }
                        // 上报剩余不匹配的未完成订单
                        if (!tempMismatchTransaction.isEmpty()) {
                            StringBuilder mismatchProductId = new StringBuilder();
                            for (IncompleteTransactionBean transactionBean : tempMismatchTransaction) {
                                mismatchProductId.append(transactionBean.toString());
                                mismatchProductId.append(",");
                            }
                            PaymentLogger.getInstance().trackMismatchTransaction(mismatchProductId.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.w("ITM: checkIncompleteTransaction4Upload error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 初始化管理器
     */
    public void init() {
        // A repeat call logs a warning and keeps the existing state, so the retry subscription is
        // added only once.
        if (isInitialized) {
            TDSLogger.w("TransactionManager is already initialized, no need to repeat initialization!");
            return;
        }
        transactionSP = SP.getSP(CACHE_TRANSACTION_SP_NAME);
        // Created before reading, so the set is empty rather than null when nothing is stored.
        cacheTransactionSet = new CopyOnWriteArraySet<>();
        String transactionString = transactionSP.getString(CACHE_KEY, null);
        mGson = new GsonBuilder().create();
        // Null or empty stored text leaves the cache empty; otherwise the JSON is read as a
        // HashSet of records and copied in.
        if (!TextUtils.isEmpty(transactionString)) {
            Set<IncompleteTransactionBean> transactionSet = mGson.fromJson(transactionString, new TypeToken<HashSet<IncompleteTransactionBean>>() {
            }.getType());
            if (transactionSet != null && !transactionSet.isEmpty()) {
                cacheTransactionSet.addAll(transactionSet);
            }
        }
        TDSLogger.i("ITM: cache size: " + cacheTransactionSet.size());

        // Subscribes the retry queue before the flag is set; actions pushed before this point are
        // not delivered.
        observeDealLegacyOrder();

        isInitialized = true;
    }

    /**
     * 移除一笔未完成的订单
     *
     * @param incompleteTransactionBean 未完成订单信息
     */
    public void removeTransaction(IncompleteTransactionBean incompleteTransactionBean) {
        checkInit();
        if (incompleteTransactionBean != null) {
            // Removal depends on the record's equals and hashCode; the set is persisted even when
            // no entry matched.
            cacheTransactionSet.remove(incompleteTransactionBean);
            updateLocalCache();
        }
    }

    /**
     * 根据 ProductId 移除一笔未完成的订单
     *
     * @param productId 未完成订单 ProductId
     */
    public void removeTransaction(String productId) {
        checkInit();
        // Removes every record with this product id, and the cache is rewritten even if the id is
        // empty or nothing matched.
        removeTransactionByProductId(productId);
        updateLocalCache();
    }

}
