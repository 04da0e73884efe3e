/*
 * Sends a request for one of the SDK's hosts to the host that HostManager ranks first, keeping its
 * path and query; requests for any other host go out unchanged.
 */
package com.xd.sdk.common.net.interceptors;

import androidx.annotation.NonNull;

import com.xd.sdk.common.net.HostManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeHostInterceptor implements Interceptor {

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (!HostManager.getInstance().isContainsDynamicHostUrl(request.url().host())) {
            return chain.proceed(request);
        }
        HttpUrl host = HttpUrl.parse(HostManager.getInstance().getPollBaseUrl());
        if (host == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
