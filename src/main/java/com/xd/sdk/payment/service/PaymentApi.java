/*
 * Describes the payment backend's HTTP endpoints as a Retrofit interface, covering SKU lookup,
 * order creation, certificate upload, repay-order lookup, QR-code order status and pre-payment
 * configuration checks. Each method returns an RxJava Single that emits one parsed body or an
 * error. Two order-creation methods post to the same path. The QR-code one wraps its result in
 * Response, so callers can read the HTTP status and headers rather than only the body. Paths start
 * with "/", so Retrofit resolves them against the host of the base URL and drops any path segment
 * in that base URL.
 */
package com.xd.sdk.payment.service;

import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams;
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams;
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig;
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig;
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse;
import com.xd.sdk.payment.entities.CheckPayParams;
import com.xd.sdk.payment.entities.CheckPayResult;
import com.xd.sdk.payment.entities.OrderStatusData;
import com.xd.sdk.payment.entities.ProductSkuInfo;
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams;
import com.xd.sdk.payment.entities.SubmitOrderResult;
import com.xd.sdk.payment.entities.UploadCertificateParams;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;

public interface PaymentApi {

    /**
     * 查询商品sku
     * @param sku  sku的id
     * @param region 地区
     * @return  返回查询到的商品sku数据
     */
    @GET("/payment/product/v1/query/game/skus")
    Single<List<ProductSkuInfo>> queryGameProductSkuInfo(@Query("skus") String sku,
                                                         @Query("region") String region);

    /**
     * 查询商品sku V2
     * @param sku  sku的id
     * @return  返回查询到的商品sku数据
     */
    @GET("/payment/product/v2/query/game/skus")
    Single<List<ProductSkuInfo>> queryGameProductSkuInfoV2(@Query("skus") String sku);

    /**
     * 创建内部订单
     * @param params CheckPayParams
     * @return CheckPayResult
     */
    @POST("/trade/v1/client/createOrder")
    Single<CheckPayResult> createInternalOrder(@Body CheckPayParams params);

    /**
     * 创建内部订单（扫码）
     * @param params ScanQRCodeCheckPayParams
     * @return 包含 CheckPayResult 的完整响应
     */
    @POST("/trade/v1/client/createOrder")
    Single<Response<CheckPayResult>> createScanQRCodeOrder(@Body ScanQRCodeCheckPayParams params);

    /**
     * 上传支付凭证
     * @param params UploadCertificateParams
     * @return SubmitOrderResult
     */
    @POST("/callback/v1/client/pay/notify")
    Single<SubmitOrderResult> uploadPayCertificate(@Body UploadCertificateParams params);

    /**
     * 查询补单
     * @param userId 用户id
     * @return 补单订单数据
     */
    @GET("/order/v1/user/repayOrders")
    Single<RepayOrdersResponse> fetchRepayOrders(@Query("userId") String userId);

    /**
     * 查询扫码订单状态
     * @return OrderStatusData
     */
    @GET("/order/v1/web/{appId}/{tradeNo}")
    Single<OrderStatusData> queryScanQRCodeOrderStatus(@Path("appId") String appId,
                                                       @Path("tradeNo") String tradeNo);

    /**
     * 支付前渠道预检查
     * @param params ChannelPreCheckParams
     * @return ChannelPreCheckConfig
     */
    @POST("/payment/config/v1/channel/preCheck")
    Single<ChannelPreCheckConfig> channelPreCheck(@Body ChannelPreCheckParams params);

    /**
     * 获取 GP 第三方支付配置
     * @param params CheckGoogleThirdPartyParams
     * @return GoogleThirdPartyConfig
     */
    @POST("/payment/config/v1/google/thirdParty")
    Single<GoogleThirdPartyConfig> checkGoogleThirdPartyStatus(@Body CheckGoogleThirdPartyParams params);

}
