package com.xd.intl.payment.impl.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import i.c3.w.k0;
import i.h0;
import i.l3.s;

import j.c.a.d_2;
import j.c.a.e_2;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@h0(d1 = {"\u0000<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0000\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J\b\u0010\u0005\u001a\u00020\u0006H\u0016J\b\u0010\u0007\u001a\u00020\bH\u0016J*\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u00062\u000e\u0010\u000e\u001a\n\u0012\u0004\u0012\u00020\u0010\u0018\u00010\u000fH\u0016J\u0010\u0010\u0011\u001a\u00020\u00122\u0006\u0010\r\u001a\u00020\u0006H\u0002R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e¢\u0006\u0002\n\u0000¨\u0006\u0013"}, d2 = {"Lcom/xd/intl/payment/impl/wechatpay/WechatPayTaskImpl;", "Lcom/xd/intl/payment/api/AbsPayTask;", "()V", "wxApi", "Lcom/tencent/mm/opensdk/openapi/IWXAPI;", "getPayChannelName", "", "getPayChannelType", "", "goRealPay", "", "activity", "Landroid/app/Activity;", "orderInfoStr", "paymentCallback", "Lcom/xd/intl/payment/callback/XDGPaymentCallback;", "", "parseOrderInfoStr", "Lcom/tencent/mm/opensdk/modelpay/PayReq;", "lib-payment_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public final class WechatPayTaskImpl extends AbsPayTask {
    @e_2
    private IWXAPI wxApi;

    @Override
    @d_2
    public String getPayChannelName() {
        return "WeChatPay";
    }

    @Override
    public int getPayChannelType() {
        return 3;
    }

    @Override
    public void goRealPay(@d_2 Activity activity, @e_2 String orderInfoStr, @e_2 XDGPaymentCallback<Object> paymentCallback) {
        k0.p(activity, "activity");
        String appId = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            WeChatConfig weChatConfig = xdConfig.weChatConfig;
            if (weChatConfig != null) {
                appId = weChatConfig.appId;
            }
        }
        Object obj = 1;
        if (appId != null && appId.length() != 0) {
            obj = null;
        }
        if (obj != null) {
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "the wx_app_id is null or empty, please check your XDConfig.json file"), getPurchaseEventParametersBean());
                return;
            }
            return;
        }
        obj = 1;
        if (orderInfoStr != null && orderInfoStr.length() != 0) {
            obj = null;
        }
        if (obj != null) {
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new com.xd.intl.payment.wallet.XDGPaymentResult(-1, "made a exception while start WechatPay, the orderInfoStr is null or empty"), getPurchaseEventParametersBean());
                return;
            }
            return;
        }
        SimpleLocalBroadcastManager broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager("broad_cast_wechat");
        k0.o(broadCastManager, "getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME)");
        broadCastManager.unRegisterReceiver();
        // Result broadcast from the WeChat pay entry activity: -2 = cancelled, 1 = success, others = failure
        broadCastManager.registerReceiver((code, data) -> {
            String msg;
            try {
                Object msgObj = data.get("msg");
                msg = msgObj instanceof String ? (String) msgObj : null;
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
                msg = "";
            }
            if (paymentCallback == null) {
                return;
            }
            XDGPaymentResult result;
            if (code == -2) {
                result = new XDGPaymentResult(1, "user cancel");
            } else if (code == 1) {
                result = new XDGPaymentResult(0, null);
            } else {
                result = new XDGPaymentResult(-1, msg);
            }
            paymentCallback.onPaymentCallbackReal(result, getPurchaseEventParametersBean());
        });
        try {
            if (this.wxApi == null) {
                this.wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
                IWXAPI iwxapi = this.wxApi;
                if (iwxapi != null) {
                    iwxapi.registerApp(appId);
                }
            }
            IWXAPI iwxapi2 = this.wxApi;
            int isWXAppInstalled2 = 1;
            if (iwxapi2 == null || iwxapi2.isWXAppInstalled()) {
                isWXAppInstalled2 = 0;
            }
            if (isWXAppInstalled2 != 0) {
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallbackReal(new com.xd.intl.payment.wallet.XDGPaymentResult(-1, "WeChat not installed"), getPurchaseEventParametersBean());
                    return;
                }
                return;
            }
            IWXAPI iwxapi3 = this.wxApi;
            if (((iwxapi3 != null && iwxapi3.sendReq(parseOrderInfoStr(orderInfoStr))) ? null : 1) != null && paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new com.xd.intl.payment.wallet.XDGPaymentResult(-1, "WechatPay send request return false"), getPurchaseEventParametersBean());
            }
        } catch (Throwable e) {
            TDSLogger.e(k0.C("wxApi sendReq fail: ", e.getMessage()));
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new com.xd.intl.payment.wallet.XDGPaymentResult(-1, e.getMessage()), getPurchaseEventParametersBean());
            }
        }
    }

    private final PayReq parseOrderInfoStr(String orderInfoStr) {
        PayReq payReq = new PayReq();
        HashMap hashMap = new HashMap();
        List<String> pairs = (List<String>) s.S4(orderInfoStr, new String[]{"&"}, false, 0, 6, null);
        for (String pair : pairs) {
            try {
                List kvArray = s.S4(pair, new String[]{"="}, false, 0, 6, null);
                String key = URLDecoder.decode((String) kvArray.get(0), "UTF-8");
                k0.o(key, "decode(kvArray[0], HttpUtils.Charset_UTF_8)");
                String value = URLDecoder.decode((String) kvArray.get(1), "UTF-8");
                k0.o(value, "decode(kvArray[1], HttpUtils.Charset_UTF_8)");
                hashMap.put(key, value);
            } catch (Exception e) {
                TDSLogger.e(k0.C("parseOrderInfoStr error: ", e.getMessage()));
            }
        }
        try {
            Object obj2;
            obj2 = hashMap.get("appid");
            payReq.appId = obj2 instanceof String ? (String) obj2 : null;
            obj2 = hashMap.get("partnerid");
            payReq.partnerId = obj2 instanceof String ? (String) obj2 : null;
            obj2 = hashMap.get("prepayid");
            payReq.prepayId = obj2 instanceof String ? (String) obj2 : null;
            obj2 = hashMap.get("package");
            payReq.packageValue = obj2 instanceof String ? (String) obj2 : null;
            obj2 = hashMap.get("noncestr");
            payReq.nonceStr = obj2 instanceof String ? (String) obj2 : null;
            obj2 = hashMap.get("timestamp");
            payReq.timeStamp = obj2 instanceof String ? (String) obj2 : null;
            obj2 = hashMap.get("sign");
            payReq.sign = obj2 instanceof String ? (String) obj2 : null;
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("payreq params: appId=" + payReq.appId + ", partnerId=" + payReq.partnerId + ", prepayId=" + payReq.prepayId + ", packageValue=" + payReq.packageValue + ", nonceStr=" + payReq.nonceStr + ", timeStamp=" + payReq.timeStamp + ", sign=" + payReq.sign);
            }
        } catch (Exception e2) {
            TDSLogger.e(k0.C("parseOrderInfoStr generate request error: ", e2.getMessage()));
        }
        return payReq;
    }
}
