/*
 * Builds and caches Retrofit service proxies for the business API, TapDB and an IP lookup service.
 * Retrofit instances are cached per base URL, and each service proxy is created on first request
 * and then reused. Business services get a base URL chosen by region plus three extra
 * interceptors. The others get only the default client setup from NetworkHelper.
 */
package com.xd.intl.common.net;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.intl.common.net.service.CommonApiService;
import com.xd.intl.common.net.service.DBApiService;
import com.xd.intl.common.net.service.IpApiService;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class Api {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile Api sInstance;

    /**
     * Keyed by base URL alone, so whichever of getService or getXDBizService first builds a client
     * for a URL decides that client's interceptors.
     */
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    private IpApiService mIpApiService;

    private CommonApiService mCommonApiService;

    private DBApiService mDBApiService;

    private Api() {

        // Host priorities are set up here so HostManager.poll has a list before any request is
        // made; the release flag selects official or test hosts.
        HostManager.getInstance().init(EnvHelper.isReleaseEnv());
    }

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取XD业务接口域名
     */
    private String getXDBizBaseUrl() {
        // The region is read on every call, but once mCommonApiService is cached, a later region
        // change no longer affects it.
        boolean isCN = XDConfigManager.getInstance().isRegionTypeCN();

        if (isCN) {
            return HostReplaceUtil.getInstance().getReplacedHost("https://sdk-cn.example");
        } else {
            return HostReplaceUtil.getInstance().getReplacedHost("https://sdk-intl.example");
        }
    }

    public CommonApiService getCommonApiService() {
        if (mCommonApiService == null) {
            mCommonApiService = getXDBizService(CommonApiService.class);
        }
        return mCommonApiService;
    }

    public DBApiService getDBApiService(){
        if (mDBApiService == null) {
            mDBApiService = getService(HostReplaceUtil.getInstance().getReplacedHost("https://api.tapdb.net"), DBApiService.class);
        }
        return mDBApiService;
    }

    public IpApiService getIpApiService() {
        if (mIpApiService == null) {
            mIpApiService = getService("https://ip-lookup.example", IpApiService.class);
        }
        return mIpApiService;
    }

    /**
     * 获取具体Server
     */
    public <T> T getService(String baseUrl, Class<T> clazz) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder builder = NetworkHelper.getOkHttpClientBuilder(null);
            retrofit = NetworkHelper.buildRetrofit(baseUrl, builder.build());
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(clazz);
    }

    /**
     * 获取XD业务接口
     */
    public <T> T getXDBizService(Class<T> clazz) {
        String baseUrl = getXDBizBaseUrl();
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            // These interceptors run in this order on each request, after the logging interceptor
            // that NetworkHelper adds first.
            List<Interceptor> interceptors = new ArrayList<>();
            interceptors.add(new ChangeHostInterceptor());
            interceptors.add(new DynamicTimeoutInterceptor());
            interceptors.add(new CommonQueriesRewriteInterceptor());
            OkHttpClient.Builder builder = NetworkHelper.getOkHttpClientBuilder(interceptors);
            retrofit = NetworkHelper.buildRetrofit(baseUrl, builder.build());
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(clazz);
    }
}
