/*
 * Facade over PaymentApi: each method either packs its arguments into a request entity or passes
 * them straight through, then returns the api's RxJava Observable as is. No scheduling, retry or
 * error handling is added here, so callers choose threads and handle failures when they subscribe.
 * The api object is obtained once per PaymentService instance from the shared Api singleton and
 * reused by every method.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.common.net.Api;
import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.service.PaymentApi;

import io.reactivex.Observable;

import java.util.List;

public class PaymentService {

    /**
     * Resolved when the PaymentService is constructed, so Api.getInstance() must already be usable
     * at that point; the final field is shared by all methods.
     */
    final PaymentApi api = Api.getInstance().getXDBizService(PaymentApi.class);

    public Observable<CheckPayResult> createInternalOrder(String productCode,
                                                          String productName,
                                                          int amount,
                                                          String currency,
                                                          int period,
                                                          String xdOrderId,
                                                          int payOptions,
                                                          String payChannel,
                                                          String userId,
                                                          String serverId,
                                                          String roleId,
                                                          String praram,
                                                          String sign,
                                                          String cpOrderId) {
        // Arguments go into CheckPayParams in the same order they are declared, with no checks, so
        // null strings reach the request entity unchanged.
        CheckPayParams createOrderParams = new CheckPayParams(productCode, productName, amount, currency, period, xdOrderId, payOptions, payChannel, userId, serverId, roleId, praram, sign, cpOrderId);
        return api.createInternalOrder(createOrderParams);
    }

    /**
     * Takes the same argument list as createInternalOrder, except that productDesc sits where that
     * method has its free-form parameter string.
     */
    public Observable<CheckPayResult> createInlinePayOrder(String productCode,
                                                           String productName,
                                                           int amount,
                                                           String currency,
                                                           int period,
                                                           String xdOrderId,
                                                           int payOptions,
                                                           String payChannel,
                                                           String userId,
                                                           String serverId,
                                                           String roleId,
                                                           String productDesc,
                                                           String sign,
                                                           String cpOrderId) {
        // InlineWebPayOrderParams takes fifteen values, one more than this method receives; a null
        // fills the position between serverId and roleId, and productDesc fills the position that
        // follows roleId.
        InlineWebPayOrderParams params = new InlineWebPayOrderParams(productCode, productName, amount, currency, period, xdOrderId, payOptions, payChannel, userId, serverId, null, roleId, productDesc, sign, cpOrderId);
        return api.createInlineWebPayOrder(params);
    }

    /**
     * Both strings are forwarded unparsed; skuJson is sent exactly as the caller built it.
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(String channelClientId, String skuJson) {
        return api.queryGameProductSkuInfo(channelClientId, skuJson);
    }

    public Observable<SubmitOrderResult> uploadPayCertificate(int payType,
                                                              String xdOrderId,
                                                              int period,
                                                              String currency,
                                                              String payRecord,
                                                              String idfa,
                                                              String zone_id,
                                                              int channel,
                                                              String param,
                                                              String refenceId,
                                                              String ts) {
        // The eleven upload arguments are placed into SubmitOrderParams in declaration order;
        // payType and channel stay separate ints, and ts is passed as the caller's string.
        SubmitOrderParams submitOrderParams = new SubmitOrderParams(payType, xdOrderId, period, currency, payRecord, idfa, zone_id, channel, param, refenceId, ts);
        return api.uploadPayCertificate(submitOrderParams);
    }


    /**
     * Looks up one order's status by XD order id; any repeated polling is left to the caller.
     */
    public Observable<InlineWebPayResultInfo> queryOrderStatus(String xdOrderId) {
        return api.queryOrderStatus(xdOrderId);
    }

    public Observable<RefundDetailsWrapper> fetchRefundList() {
        // Reads the current user's id at call time, so a user must be set in GlobalUserStore
        // before calling, because getId() is invoked directly on the result of getCurrentXDUser().
        return api.fetchRefundList(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
    }

}
