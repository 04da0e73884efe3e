package com.xd.intl.payment.impl.alipay;

import android.app.Activity;
import android.content.Intent;

import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import i.c3.w.k0;
import i.h0;

import j.c.a.d_2;
import j.c.a.e_2;

import java.util.Map;

@h0(
   d1 = {"\u00000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016J\b\u0010\u0005\u001a\u00020\u0006H\u0016J*\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\u00042\u000e\u0010\f\u001a\n\u0012\u0004\u0012\u00020\u000e\u0018\u00010\rH\u0016¨\u0006\u000f"},
   d2 = {"Lcom/xd/intl/payment/impl/alipay/AlipayTaskImpl;", "Lcom/xd/intl/payment/api/AbsPayTask;", "()V", "getPayChannelName", "", "getPayChannelType", "", "goRealPay", "", "activity", "Landroid/app/Activity;", "orderInfoStr", "paymentCallback", "Lcom/xd/intl/payment/callback/XDGPaymentCallback;", "", "lib-payment_release"},
   k = 1,
   mv = {1, 5, 1},
   xi = 48
)
public final class AlipayTaskImpl extends AbsPayTask {
   @Override
   public int getPayChannelType() {
      return 4;
   }

   @d_2
   @Override
   public String getPayChannelName() {
      return "Alipay";
   }

   @Override
   public void goRealPay(@d_2 Activity activity, @e_2 String orderInfoStr, @e_2 XDGPaymentCallback<Object> paymentCallback) {
      k0.p(activity, "activity");
      SimpleLocalBroadcastManager broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager("alipay_receiver");
      k0.o(broadCastManager, "getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME)");
      broadCastManager.unRegisterReceiver();
      broadCastManager.registerReceiver((resultCode, resultMap) -> handlePayResult(paymentCallback, this, resultCode, resultMap));
      Intent intent = new Intent(activity, AlipayTaskActivity.class);
      intent.putExtra("extra_orderInfo", orderInfoStr);
      activity.startActivity(intent);
   }

   private static void handlePayResult(XDGPaymentCallback paymentCallback, AlipayTaskImpl task, int resultCode, Map resultMap) {
      String msg;
      try {
         msg = (String)resultMap.get("msg");
      } catch (Exception e) {
         TDSLogger.e(e.getMessage());
         msg = "";
      }

      XDGPaymentResult result;
      if (resultCode == 1) {
         String statusCode;
         try {
            statusCode = (String)resultMap.get("resultStatusCode");
         } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            statusCode = "-1";
         }

         // 6001: cancelled by user, 6002: network error, 9000: paid
         if (statusCode != null) {
            switch (statusCode) {
               case "6001":
                  if (paymentCallback == null) {
                     return;
                  }
                  result = new XDGPaymentResult(1, "\u7528\u6237\u53d6\u6d88");
                  paymentCallback.onPaymentCallbackReal(result, task.getPurchaseEventParametersBean());
                  return;
               case "6002":
                  if (paymentCallback == null) {
                     return;
                  }
                  result = new XDGPaymentResult(-2, "\u7f51\u7edc\u9519\u8bef");
                  paymentCallback.onPaymentCallbackReal(result, task.getPurchaseEventParametersBean());
                  return;
               case "9000":
                  if (paymentCallback == null) {
                     return;
                  }
                  result = new XDGPaymentResult(0, (String)null);
                  paymentCallback.onPaymentCallbackReal(result, task.getPurchaseEventParametersBean());
                  return;
               default:
                  break;
            }
         }

         if (paymentCallback == null) {
            return;
         }
         result = new XDGPaymentResult(-1, msg);
      } else {
         if (paymentCallback == null) {
            return;
         }
         result = new XDGPaymentResult(-1, msg);
      }

      paymentCallback.onPaymentCallbackReal(result, task.getPurchaseEventParametersBean());
   }
}
