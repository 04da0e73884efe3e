/*
 * Calibrates the SDK's clock (ServerTimeManager) from the Date header of each response.
 */
package com.xd.sdk.common.net.interceptors;

import androidx.annotation.NonNull;

import com.xd.sdk.common.utils.ServerTimeManager;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ServerTimeInterceptor implements Interceptor {

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        // Proceeds first, because only the response carries the Date header.
        Response response = chain.proceed(chain.request());
        Date serverDate = response.headers().getDate("Date");
        // getDate gives null when the header is missing or cannot be parsed, and then the clock is
        // left as it was.
        if (serverDate != null) {
            ServerTimeManager.Companion.getInstance().updateServerTime(serverDate.getTime());
        }
        return response;
    }
}
