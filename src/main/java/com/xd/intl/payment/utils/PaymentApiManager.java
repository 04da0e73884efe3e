/*
 * Wraps three scan-to-pay service calls, each fetching the PaymentApi service from Api and
 * returning an Observable for the caller to subscribe to. createOrder also reports its start,
 * success and failure to PaymentLogger. queryOrderStatus fills in the app id from the current
 * config. queryRepayOrders requires a logged-in user.
 */
package com.xd.intl.payment.utils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.common.net.Api;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.OrderStatusData;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams;
import com.xd.intl.payment.service.PaymentApi;

import i.c3.k_2;
import i.c3.w.k0;

import io.reactivex.Observable;

import j.c.a.d_2;

import retrofit2.Response;

public final class PaymentApiManager {

	@d_2
	public static final PaymentApiManager INSTANCE = new PaymentApiManager();

	private PaymentApiManager() {

	}

	@k_2
	@d_2
	public static final Observable<Response<CheckPayResult>> createOrder(@d_2 ScanQRCodeCheckPayParams params) {
		k0.p(params, "params");
		// Logged as soon as the Observable is built, before anyone subscribes.
		PaymentLogger.getInstance()
				.createOrder();
		return Api.getInstance()
				.getXDBizService(PaymentApi.class)
				.createScanQRCodeOrder(params)
				.onErrorResumeNext(t -> {
					TDSLogger.e(k0.C("createInternalOrder error: ", t));
					if (t instanceof XDGError) {
						PaymentLogger.getInstance()
								.orderCreateFailed(String.valueOf(((XDGError) t).getCode()), ((XDGError) t).getDetailDebugMsg());
					} else {
						PaymentLogger.getInstance()
								.orderCreateFailed("-1", t.getMessage());
					}
					return Observable.error(t);
				})
				.flatMap(result -> {
					// An unsuccessful HTTP status or a missing body is logged as a failure but the
					// response is still emitted, so subscribers must check isSuccessful and body
					// themselves. On success, a null tradeNo is recorded as an empty string.
					if (result != null && result.isSuccessful() && result.body() != null) {
						PaymentLogger.getInstance()
								.setPaymentProcessTradeNo(result.body().tradeNo != null ? result.body().tradeNo : "");
						PaymentLogger.getInstance()
								.orderCreateSuccess();
					} else {
						PaymentLogger.getInstance()
								.orderCreateFailed("-1", "error create internal order, checkPayResult is null");
					}
					return Observable.just(result);
				});
	}

	@k_2
	@d_2
	public static final Observable<OrderStatusData> queryOrderStatus(@d_2 String tradeNo) {
		k0.p(tradeNo, "tradeNo");
		XDConfig xdConfig = XDConfigManager.getInstance()
				.getXdConfig();
		return Api.getInstance()
				.getXDBizService(PaymentApi.class)
				.queryScanQRCodeOrderStatus(xdConfig == null || xdConfig.appId == null ? "" : xdConfig.appId, tradeNo);
	}

	@k_2
	@d_2
	public static final Observable<RefundDetailsWrapper> queryRepayOrders() {
		String uid = GlobalUserStore.INSTANCE.getCurrentXDUser() == null ? null : GlobalUserStore.INSTANCE.getCurrentXDUser()
				.getId();
		// Example: with no current user, or a user whose id is empty, the Observable fails at once
		// with XDGError -1 and no request is made.
		if (uid == null || uid.length() == 0) {
			return Observable.error(new XDGError(-1, "please login first"));
		} else {
			return Api.getInstance()
					.getXDBizService(PaymentApi.class)
					.fetchRefundList(uid);
		}
	}
}
