package com.xd.intl.payment.wallet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.m_2;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.GoogleProductWrapper;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.PurchasesResultWrapper;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import kotlin.Metadata;

@Metadata(d1 = {"\0d\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u0015\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00030\u0002H&\u00a2\u0006\u0004\b\u0004\u0010\u0005J%\u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\n0\t2\u000e\u0010\b\u001a\n\u0012\u0004\u0012\u00020\u0007\u0018\u00010\u0006H&\u00a2\u0006\u0004\b\u000b\u0010\fJ\u001f\u0010\u000f\u001a\b\u0012\u0004\u0012\u00020\u000e0\t2\b\u0010\r\u001a\u0004\u0018\u00010\u0007H&\u00a2\u0006\u0004\b\u000f\u0010\u0010J%\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00150\t2\u0006\u0010\u0012\u001a\u00020\u00112\u0006\u0010\u0014\u001a\u00020\u0013H&\u00a2\u0006\u0004\b\u0016\u0010\u0017J\u001f\u0010\u001a\u001a\b\u0012\u0004\u0012\u00020\u00190\t2\b\u0010\u0018\u001a\u0004\u0018\u00010\u0007H&\u00a2\u0006\u0004\b\u001a\u0010\u0010J\u001b\u0010\u001c\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u001b0\u00060\tH&\u00a2\u0006\u0004\b\u001c\u0010\u001dJ)\u0010!\u001a\b\u0012\u0004\u0012\u00020\u00070\t2\b\u0010\u001e\u001a\u0004\u0018\u00010\u00072\b\u0010 \u001a\u0004\u0018\u00010\u001fH&\u00a2\u0006\u0004\b!\u0010\"J)\u0010#\u001a\b\u0012\u0004\u0012\u00020\u00070\t2\b\u0010\u001e\u001a\u0004\u0018\u00010\u00072\b\u0010 \u001a\u0004\u0018\u00010\u001fH&\u00a2\u0006\u0004\b#\u0010\"J#\u0010%\u001a\u00020$2\b\u0010\u001e\u001a\u0004\u0018\u00010\u00072\b\u0010 \u001a\u0004\u0018\u00010\u001fH&\u00a2\u0006\u0004\b%\u0010&\u00a8\u0006'"}, d2 = {"Lcom/xd/intl/payment/wallet/IBillingPay;",
        "", "Lio/reactivex/Flowable;", "Lcom/android/billingclient/api/h;", "connect", "()Lio/reactivex/Flowable;", "",
        "", "skuIds", "Lio/reactivex/Single;", "Lcom/xd/intl/payment/entities/GoogleProductWrapper;",
        "queryWithProducts", "(Ljava/util/List;)Lio/reactivex/Single;", "skuId",
        "Lcom/xd/intl/payment/entities/GoogleProductDetails;", "queryWithProduct",
        "(Ljava/lang/String;)Lio/reactivex/Single;", "Landroid/app/Activity;", "activity",
        "Lcom/android/billingclient/api/m;", "params", "Lcom/xd/intl/payment/entities/PayResult;", "launchBillingFlow",
        "(Landroid/app/Activity;Lcom/android/billingclient/api/m;)Lio/reactivex/Single;", "skuType",
        "Lcom/xd/intl/payment/entities/PurchasesResultWrapper;", "queryPurchases",
        "Lcom/xd/intl/payment/entities/PurchaseDetails;", "queryRestoredPurchases", "()Lio/reactivex/Single;",
        "xdOrderId", "Lcom/android/billingclient/api/Purchase;", "purchase", "acknowledgePurchase",
        "(Ljava/lang/String;Lcom/android/billingclient/api/Purchase;)Lio/reactivex/Single;", "consumePurchase",
        "Lkotlin/T0;", "acknowledgeOrConsumePurchase", "(Ljava/lang/String;Lcom/android/billingclient/api/Purchase;)V",
        "lib-payment_release"}, k = 1, mv = {1, 7, 1})
public interface IBillingPay {
    void acknowledgeOrConsumePurchase(@Nullable String xdOrderId, @Nullable Purchase purchase);

    @NonNull
    Single<String> acknowledgePurchase(@Nullable String xdOrderId, @Nullable Purchase purchase);

    @NonNull
    Flowable<h_2> connect();

    @NonNull
    Single<String> consumePurchase(@Nullable String xdOrderId, @Nullable Purchase purchase);

    @NonNull
    Single<PayResult> launchBillingFlow(@NonNull Activity activity, @NonNull m_2 params);

    @NonNull
    Single<PurchasesResultWrapper> queryPurchases(@Nullable String skuType);

    @NonNull
    Single<List<PurchaseDetails>> queryRestoredPurchases();

    @NonNull
    Single<GoogleProductDetails> queryWithProduct(@Nullable String skuId);

    @NonNull
    Single<GoogleProductWrapper> queryWithProducts(@Nullable List<String> skuIds);
}
