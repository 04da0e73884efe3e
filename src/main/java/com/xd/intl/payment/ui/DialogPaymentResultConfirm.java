/*
 * Shows a full-screen confirmation dialog that asks whether a purchase finished; when the user
 * confirms, it queries the order status for the stored trade number and sends a mapped result code
 * to the payment callback. Each query runs on the io scheduler, and its result is handled on the
 * main thread. A pending status or a failed request on the first query pushes a retry action into
 * a PublishSubject. listenRetryAction delays that action by three seconds and then queries again,
 * this time without a new loading indicator. The subject is created in onViewCreated before
 * listenRetryAction subscribes to it, and onDestroyView tears down both subscriptions.
 */
package com.xd.intl.payment.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.R;
import com.xd.intl.payment.models.InlineWebPayQueryResultRetryAction;
import com.xd.intl.payment.wallet.XDGPaymentResult;
import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.entities.OrderStatusData;
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class DialogPaymentResultConfirm extends SafeDialogFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the trade number and handleIntentExtra reads it
     * back.
     */
    private static final String KEY_TRADE_NUMBER = "key_for_trade_number";

    /**
     * 记录查询接口请求次数(接口调用错误时自动进行重试，最多只重试一次)
     */
    private int queryResultReqCount = 0;
    /**
     * Set only through setPaymentCallback and never placed in the arguments, so an instance
     * rebuilt through the empty constructor has it null; each use below checks for null first.
     */
    private LegacyPaymentCallback<Object> paymentCallback;
    /**
     * Stays null when newInstance was given a null trade number, since the key is then absent from
     * the arguments.
     */
    private String tradeNo;
    /**
     * Overwritten by each query so onDestroyView can dispose the latest one and stop its handlers
     * from running after the view is gone.
     */
    private Disposable fetchPaymentResultSubscription;
    /**
     * Each item pushed here asks for one delayed re-query; it is non-null only between
     * onViewCreated and onDestroyView.
     */
    private PublishSubject<InlineWebPayQueryResultRetryAction> retryActionPublishSubject = null;
    private Disposable retryActionSubscription;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; all real
     * setup goes through newInstance.
     */
    public DialogPaymentResultConfirm() {
    }

    /**
     * The trade number goes into the arguments only when non-null; the callback is set on the
     * instance, not in the Bundle.
     */
    public static DialogPaymentResultConfirm newInstance(String tradeNo, LegacyPaymentCallback<Object> callback) {
        DialogPaymentResultConfirm dialog = new DialogPaymentResultConfirm();
        Bundle args = new Bundle();
        if (tradeNo != null) {
            args.putString(KEY_TRADE_NUMBER, tradeNo);
        }
        dialog.setArguments(args);
        dialog.setPaymentCallback(callback);
        return dialog;
    }

    /**
     * 查询支付结果
     *
     * @param isRetry true 表示是失败重试请求，此时不再展示顶部 loading
     */
    private void fetchPaymentResultInfo(final boolean isRetry) {
        // Returning here comes before the counter is incremented, so a blocked call does not use
        // up the retry allowance; delayed retries pass through this same check.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // The handlers below read this count: a value of 1 (the first query) may schedule one more
        // query, and a value of 2 or more ends the chain with a final result.
        queryResultReqCount++;

        // subscribeOn moves the network call to the io scheduler, and observeOn brings the
        // handlers back to the main thread, where getActivity and dismiss are used.
        fetchPaymentResultSubscription = TDSGlobalPaymentComponent.getInstance()
                .queryOrderStatus(tradeNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderStatusData>() {
                               @Override
                               public void accept(OrderStatusData webPayResultInfo) throws Exception {
                                   // An empty message means no toast; it stays empty for a null
                                   // result, for a missing callback and for a pending status that
                                   // schedules a retry.
                                   String toastMsg = "";
                                   // Only the pending-with-retry branch clears this, keeping the
                                   // dialog and its loading indicator up during the three-second
                                   // wait.
                                   boolean needDismissLoadingImmediately = true;
                                   // A null result reports nothing and falls through to close the
                                   // dialog with the loading dismissed.
                                   if (webPayResultInfo != null) {
                                       int orderStatus = webPayResultInfo.getOrderStatus();
                                       if (paymentCallback != null) {
                                           // Status mapping to result codes: 0 gives 0, 1 or 2
                                           // gives a retry or 2, 4 gives 1, 3 gives -1, and any
                                           // other value gives -2.
                                           if (orderStatus == 0) {
                                               //支付成功
                                               toastMsg = Res.getStringValue(getActivity(), "tds_pay_success");
                                               paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "payment success and order status is: " + orderStatus), null);
                                           } else if (1 == orderStatus || 2 == orderStatus) {
                                               //等待中，会继续轮询查询，最多轮询 2 次
                                               if (queryResultReqCount <= 1) {
                                                   //Wait for 3s to fetch payment result again.
                                                   retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                                                   // Example: the first query returns status 1 with the
                                                   // count at 1, so a retry is queued; the retry makes
                                                   // the count 2, and if the status is still 1 or 2 it
                                                   // reports code 2 and closes.
                                                   needDismissLoadingImmediately = false;
                                               } else {
                                                   toastMsg = Res.getStringValue(getActivity(), "xdg_purchase_incomplete_tips");
                                                   paymentCallback.onPaymentCallback(new XDGPaymentResult(2, "payment result status is: " + orderStatus), null);
                                               }
                                           } else if (4 == orderStatus) {
                                               //订单无法完成
                                               toastMsg = Res.getStringValue(getActivity(), "xdg_purchase_incomplete_tips");
                                               paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancel due to order status is: " + orderStatus), null);
                                           } else if (3 == orderStatus) {
                                               //取消支付
                                               toastMsg = Res.getStringValue(getActivity(), "tds_pay_cancel");
                                               paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "payment cancel due to order status is: " + orderStatus), null);
                                           } else {
                                               //支付失败或者未定义的状态
                                               toastMsg = Res.getStringValue(getActivity(), "tds_pay_fail");
                                               paymentCallback.onPaymentCallback(new XDGPaymentResult(-2, "order status error: " + orderStatus), null);
                                           }
                                       } else {
                                           // With no callback no toast text is chosen, so the
                                           // result is only logged and the dialog closes.
                                           TDSLogger.e("PaymentCallback is null, can't notify the result");
                                       }
                                   }

                                   if (!TextUtils.isEmpty(toastMsg)) {
                                       TDSToastManager.instance().showShortMessage(getActivity(), toastMsg);
                                   }
                                   // Every outcome except a scheduled retry hides the loading
                                   // indicator and closes the dialog; dismissAllowingStateLoss
                                   // avoids the state-loss exception if the activity already saved
                                   // its state.
                                   if (needDismissLoadingImmediately) {
                                       TDSToastManager.instance().dismiss();
                                       dismissAllowingStateLoss();
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // This follows the same counter rule as the pending case: an
                                   // error on the first query schedules a delayed retry and leaves
                                   // the loading indicator shown, while an error on a later query
                                   // reports code -1 with the error message and closes.
                                   if (queryResultReqCount > 1) {
                                       TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_pay_fail"));
                                       if (paymentCallback != null) {
                                           if (throwable != null) {
                                               paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, throwable.getMessage()), null);
                                           } else {
                                               paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "query inline pay order result info is null"), null);
                                           }
                                       } else {
                                           TDSLogger.e("PaymentCallback is null, can't notify the result");
                                       }
                                       TDSToastManager.instance().dismiss();
                                       dismissAllowingStateLoss();
                                   } else {
                                       //进行重试
                                       retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                                   }
                               }
                           }, new Action() {
                               // Completion needs no work, because the success handler has already
                               // closed the dialog or scheduled a retry.
                               @Override
                               public void run() throws Exception {
                               }
                           }, new Consumer<Disposable>() {
                               // Runs when the query is subscribed; only the user-triggered first
                               // query shows loading, so a retry keeps the indicator that is
                               // already on screen.
                               @Override
                               public void accept(Disposable disposable) throws Exception {
                                   //重试请求时不再显示 loading
                                   if (!isRetry) {
                                       TDSToastManager.instance().showLoading(getActivity());
                                   }
                               }
                           }
                );

    }

    /**
     * Cancel reports code 1 and closes without querying; confirm starts a fresh query chain with
     * isRetry false.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel_button) {
            //点击后，已唤起，但还未完成支付
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancel by user"), null);
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.tv_confirm_button) {
            fetchPaymentResultInfo(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: no title style
        setStyle(1, com.xd.intl.common.R.style.xdgThemeFullScreenDialog);
    }

    /**
     * Only inflates the layout; texts and click listeners are set in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_result_confirm, container, false);
    }

    @Override
    public void onDestroyView() {
        // The delayed retry is disposed and the subject is completed and dropped first; then the
        // in-flight query is disposed so its result and error handlers no longer run.
        if (retryActionSubscription != null && !retryActionSubscription.isDisposed()) {
            retryActionSubscription.dispose();
        }
        if (retryActionPublishSubject != null) {
            retryActionPublishSubject.onComplete();
            retryActionPublishSubject = null;
        }
        if (fetchPaymentResultSubscription != null && !fetchPaymentResultSubscription.isDisposed()) {
            fetchPaymentResultSubscription.dispose();
        }
        // The base class's view teardown runs only after both subscriptions are released.
        super.onDestroyView();
    }

    /**
     * Back press reports the same code 1 as the cancel button before the base class handles the
     * key.
     */
    @Override
    protected void onDialogBackPressed() {
        if (paymentCallback != null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancel by user"), null);
        }
        super.onDialogBackPressed();
    }

    /**
     * Turning off cancel and outside-touch dismissal means the dialog closes only through the
     * buttons, onDialogBackPressed or the query handlers, so a result is reported in each of those
     * paths.
     */
    @Override
    public void onStart() {
        setupDialogFullScreen();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tradeNo must be read before the confirm button becomes clickable, since every query uses
        // it.
        handleIntentExtra();

        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        titleTv.setText(R.string.xdg_purchase_result_confirm);

        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        contentTv.setText(R.string.xdg_confirm_purchase_complete);

        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel_button);
        cancelBtn.setText(R.string.tds_cancel);
        cancelBtn.setOnClickListener(this);

        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm_button);
        confirmBtn.setText(R.string.xdg_purchase_completed);
        confirmBtn.setOnClickListener(this);

        // The subject is created anew for each view and before listenRetryAction subscribes to it,
        // matching onDestroyView completing it and setting it to null.
        retryActionPublishSubject = PublishSubject.create();
        listenRetryAction();
    }

    /**
     * Leaves tradeNo unchanged (null by default) when there are no arguments or the key is
     * missing.
     */
    private void handleIntentExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeNo = bundle.getString(KEY_TRADE_NUMBER, null);
        }
    }

    /**
     * delay waits on RxJava's computation scheduler, and observeOn then returns each action to the
     * main thread so fetchPaymentResultInfo runs where its UI calls are valid.
     */
    private void listenRetryAction() {
        //延迟重试，等待订单状态的回调
        retryActionSubscription = retryActionPublishSubject
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<InlineWebPayQueryResultRetryAction>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; after onError the subscription ends, so no
                        // further retries would be delivered.
                        TDSLogger.e("retry to fetch payment result info throws an error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(InlineWebPayQueryResultRetryAction action) {
                        fetchPaymentResultInfo(true);
                    }
                });
    }

    /**
     * Called by newInstance; the callback is not saved across fragment re-creation.
     */
    public void setPaymentCallback(LegacyPaymentCallback<Object> callback) {
        this.paymentCallback = callback;
    }
}
