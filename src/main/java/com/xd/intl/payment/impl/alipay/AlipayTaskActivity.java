package com.xd.intl.payment.impl.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;

import i.c3.w.k0;
import i.c3.w.w;
import i.h0;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import j.c.a.d_2;
import j.c.a.e_2;

import java.util.HashMap;
import java.util.Map;

@h0(
   d1 = {"\u0000 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u0000 \t2\u00020\u0001:\u0001\tB\u0005¢\u0006\u0002\u0010\u0002J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0014R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e¢\u0006\u0002\n\u0000¨\u0006\n"},
   d2 = {"Lcom/xd/intl/payment/impl/alipay/AlipayTaskActivity;", "Landroid/app/Activity;", "()V", "orderInfoStr", "", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "Companion", "lib-payment_release"},
   k = 1,
   mv = {1, 5, 1},
   xi = 48
)
public final class AlipayTaskActivity extends Activity {
   public AlipayTaskActivity() {
   }

   @d_2
   public static final String RECEIVER_NAME = "alipay_receiver";
   @d_2
   public static final String EXTRA_ORDER_INFO = "extra_orderInfo";
   public static final int RESULT_ACTION_SUCCESS = 1;
   public static final int RESULT_ACTION_FAILED = -1;
   @d_2
   public static final AlipayTaskActivity.Companion Companion = new AlipayTaskActivity.Companion((w)null);
   @e_2
   private String orderInfoStr;

   @Override
   protected void onCreate(@e_2 Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      this.orderInfoStr = intent == null ? null : intent.getStringExtra("extra_orderInfo");
      HashMap<String, Object> resultMap = new HashMap<>();
      CharSequence orderInfo = this.orderInfoStr;

      if (orderInfo == null || orderInfo.length() == 0) {
         resultMap.put("msg", "made a exception while start Alipay, the orderInfoStr is null");
         SimpleLocalBroadcastManager.getBroadCastManager("alipay_receiver").sendBroadcast(-1, resultMap);
         this.finish();
      } else {
         try {
            PayTask payTask = new PayTask(this);
            // payV2 blocks, so it runs on the io scheduler and the result is delivered on the main thread
            Observable.create(emitter -> {
               try {
                  emitter.onNext(payTask.payV2(this.orderInfoStr, true));
                  emitter.onComplete();
               } catch (Throwable e) {
                  emitter.onError(new XDGError(-1, e.getMessage()));
               }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractSubscriber(new CallbackStub() {
               @Override
               public void onCallback(Object result, XDGError error) {
                  onCallback((Map) result, error);
               }

               public void onCallback(@e_2 Map<String, String> payResult, @e_2 XDGError error) {
                  TDSToastManager.instance().dismiss();

                  if (payResult != null) {
                     if (EnvHelper.isLogDebuggable()) {
                        for (String key : payResult.keySet()) {
                           TDSLogger.d("Alipay result log: key->" + key + ", value->" + payResult.get(key));
                        }
                     }

                     try {
                        String resultStatus = payResult.get("resultStatus");
                        resultMap.put("resultStatusCode", resultStatus == null ? "-1" : resultStatus);
                        CharSequence memo = payResult.get("memo");
                        Object msg = null;
                        if (memo != null && memo.length() > 0) {
                           msg = memo;
                        }

                        // fall back to the raw result text when there is no memo
                        if (msg == null) {
                           Object result = payResult.get("result");
                           String text = result == null ? null : result.toString();
                           msg = text == null ? "" : text;
                        }

                        resultMap.put("msg", msg);
                     } catch (Exception e) {
                        TDSLogger.e(k0.C("parse alipay result map error: ", e.getMessage()));
                     }

                     SimpleLocalBroadcastManager.getBroadCastManager("alipay_receiver").sendBroadcast(1, resultMap);
                  } else {
                     String message = "unknown error";
                     if (error != null && error.getMessage() != null) {
                        message = error.getMessage();
                     }

                     resultMap.put("msg", k0.C("alipay V2 catch an error: ", message));
                     SimpleLocalBroadcastManager.getBroadCastManager("alipay_receiver").sendBroadcast(-1, resultMap);
                  }

                  AlipayTaskActivity.this.finish();
               }

               @Override
               public void onStart() {
                  super.onStart();
                  TDSToastManager.instance().showLoading(AlipayTaskActivity.this);
               }
            }));
         } catch (Throwable e) {
            String message = k0.C("start Alipay catch an error: ", e.getMessage());
            TDSLogger.e(message);
            resultMap.put("resultStatus", "-1");
            resultMap.put("msg", message);
            SimpleLocalBroadcastManager.getBroadCastManager("alipay_receiver").sendBroadcast(-1, resultMap);
            this.finish();
         }
      }

   }

   @h0(
      d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T¢\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T¢\u0006\u0002\n\u0000R\u000e\u0010\u0006\u001a\u00020\u0007X\u0086T¢\u0006\u0002\n\u0000R\u000e\u0010\b\u001a\u00020\u0007X\u0086T¢\u0006\u0002\n\u0000¨\u0006\t"},
      d2 = {"Lcom/xd/intl/payment/impl/alipay/AlipayTaskActivity$Companion;", "", "()V", "EXTRA_ORDER_INFO", "", "RECEIVER_NAME", "RESULT_ACTION_FAILED", "", "RESULT_ACTION_SUCCESS", "lib-payment_release"},
      k = 1,
      mv = {1, 5, 1},
      xi = 48
   )
   public static final class Companion {
      private Companion() {
      }

      public Companion(w marker) {
         this();
      }
   }
}
