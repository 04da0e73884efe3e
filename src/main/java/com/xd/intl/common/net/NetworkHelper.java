/*
 * Static factory for the OkHttp client builders and Retrofit instances that Api uses.
 * getOkHttpClientBuilder adds logging and the HTTP event listener before any caller interceptors.
 * buildRetrofit binds a client to a base URL with Gson conversion and RxJava2 call adapting.
 */
package com.xd.intl.common.net;

import androidx.annotation.NonNull;

import com.xd.intl.common.net.interceptors.HttpEventListener;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    @NonNull
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        // Retrofit asks converter factories in the order they were added, so the GsonUtils
        // instance handles bodies first. The io scheduler makes service observables subscribe off
        // the caller's thread without an explicit subscribeOn.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    @NonNull
    public static OkHttpClient.Builder getOkHttpClientBuilder(List<Interceptor> defaultInterceptors) {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // Added before the callers' interceptors, so it sees each request before they rewrite it
        // and logs bodies only when EnvHelper allows debug logging.
        okHttpClientBuilder.addInterceptor(new HttpLoggingInterceptor().setLevel(EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE));
        okHttpClientBuilder.eventListenerFactory(HttpEventListener.FACTORY);

        // A null or empty list leaves only the logging interceptor in place.
        if (defaultInterceptors != null && !defaultInterceptors.isEmpty()) {
            for (Interceptor interceptor : defaultInterceptors) {
                okHttpClientBuilder.addInterceptor(interceptor);
            }
        }

        return okHttpClientBuilder;
    }

}
