/*
 * Builds the SDK's Retrofit services. getInstance makes one Api, whose constructor initializes
 * HostManager before any service exists. The business service gets a client with the
 * dynamic-timeout and common-query interceptors on HostManager's base URL. The IP-lookup and TAPDB
 * services use plain clients on hosts chosen by region type and passed through
 * HostManager.getReplacedHost. Every service uses Gson conversion and RxJava2 calls that subscribe
 * on the io scheduler by default.
 */
package com.xd.sdk.common.net;

import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.common.net.service.CommonApi;
import com.xd.sdk.common.net.service.DBApiService;
import com.xd.sdk.common.net.service.IpApiService;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's Retrofit services. The business host comes from HostManager; each service is made
 * once and kept.
 */
public final class Api {

    /**
     * volatile lets double-checked locking hand other threads a fully constructed instance.
     */
    private static volatile Api sInstance;

    private CommonApi mCommonApiService;

    private IpApiService mIpApiService;

    private DBApiService mDBApiService;

    private Api() {
        // HostManager must be ready first, since every service's base URL comes from it.
        HostManager.getInstance().init();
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

    public CommonApi getCommonApiService() {
        // Made on the first call and returned from then on.
        if (mCommonApiService == null) {
            mCommonApiService = getXDBizService(CommonApi.class);
        }
        return mCommonApiService;
    }

    public IpApiService getIpApiService() {
        if (mIpApiService == null) {
            // The host is picked by region type, then HostManager.getReplacedHost may swap it.
            mIpApiService = getService(HostManager.getReplacedHost(ApiEndpoint.IP_LOOKUP.getByRegionType()),
                    new OkHttpClient(), IpApiService.class);
        }
        return mIpApiService;
    }

    public DBApiService getDBApiService() {
        if (mDBApiService == null) {
            mDBApiService = getService(HostManager.getReplacedHost(ApiEndpoint.TAPDB.getByRegionType()),
                    new OkHttpClient(), DBApiService.class);
        }
        return mDBApiService;
    }

    /** A service on the business host, with the common query parameters and signing. */
    public <T> T getXDBizService(Class<T> clazz) {
        // Each call builds a new client and service; only getCommonApiService keeps its result.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DynamicTimeoutInterceptor())
                .addInterceptor(new CommonQueriesRewriteInterceptor())
                .build();
        return getService(HostManager.getInstance().getXDBaseUrl(), client, clazz);
    }

    /** A service on any host, with a plain client. */
    public <T> T getService(String baseUrl, Class<T> clazz) {
        return getService(baseUrl, new OkHttpClient(), clazz);
    }

    private <T> T getService(String baseUrl, OkHttpClient client, Class<T> clazz) {
        // Retrofit needs a base URL that ends in "/", so every host passed in must keep that form.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(clazz);
    }
}
