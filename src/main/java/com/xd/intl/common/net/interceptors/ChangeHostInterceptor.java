/*
 * Sends each request to the host that HostManager ranks first, keeping its path and query. The
 * host goes through the host replacement, as the base url does.
 */
package com.xd.intl.common.net.interceptors;

import androidx.annotation.NonNull;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.common.net.HostManager;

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
        HttpUrl host = HttpUrl.parse(HostReplaceUtil.getInstance().getReplacedHost(HostManager.getInstance().poll().baseUrl));
        if (host == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
