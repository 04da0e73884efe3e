/*
 * Shortens timeouts for two endpoints matched by URL substring. The init config call gets 5
 * seconds and the repay-orders call gets 3 seconds for connect, read and write. Every other
 * request keeps the client defaults. OkHttp accepts these per-chain timeout changes only from an
 * application interceptor.
 */
package com.xd.intl.common.net.interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 动态调整请求的超时时间，比如某些接口需要快速返回，就可以调短超时时间
 */
public class DynamicTimeoutInterceptor implements Interceptor {

    private static final int DEFINE_TIME_OUT_SECONDS = 5;

    private static final int DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS = 3;

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        if (!TextUtils.isEmpty(url)) {
            // The config path is tested first, so a URL containing both paths gets the 5-second
            // limits.
            if (url.contains("/api/init/v1/config")) {
                return chain.withConnectTimeout(DEFINE_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                        .withReadTimeout(5, TimeUnit.SECONDS)
                        .withWriteTimeout(5, TimeUnit.SECONDS)
                        .proceed(request);

            } else if (url.contains("/order/v1/user/repayOrders")) {
                return chain.withConnectTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS,
                        TimeUnit.SECONDS)
                        .withReadTimeout(3, TimeUnit.SECONDS)
                        .withWriteTimeout(3, TimeUnit.SECONDS)
                        .proceed(request);
            }
        }
        return chain.proceed(request);
    }
}
