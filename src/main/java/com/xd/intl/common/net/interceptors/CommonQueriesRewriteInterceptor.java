/*
 * Rewrites each request passing through it: it adds shared query parameters, an Accept-Language
 * header and, when a user access token is held, an Authorization signature computed over the
 * rewritten URL. appendCommonQueries and requestPath are public and static so other code can build
 * the same query set and signing string. intercept calls them in that order so the signature
 * covers the added parameters.
 */
package com.xd.intl.common.net.interceptors;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.intl.common.XDConfig;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.sdk.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonQueriesRewriteInterceptor implements Interceptor {
    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request original = chain.request();
        HttpUrl.Builder builder = original.url().newBuilder();
        // This runs before signing, so the path that requestPath builds below already includes the
        // appended query parameters.
        appendCommonQueries(builder);
        //region和language参数处理 END
        HttpUrl httpUrl = builder.build();

        Request.Builder requestBuilder = original.newBuilder()
                .url(httpUrl)
                .build()
                .newBuilder();
        //language请求头处理 START
        requestBuilder.addHeader("Accept-Language", Res.INSTANCE.getLang());
        //language请求头处理 END
        try {
            // The request is signed only when a token is stored, using its kid and macKey. If
            // SignHelper throws IllegalArgumentException, the error is logged and the request
            // proceeds without an Authorization header.
            if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                XDAccessToken accessToken =
                        GlobalUserStore.INSTANCE.getCurrentAccessToken();
                if (accessToken != null) {
                    Log.d("HttpEventListener", httpUrl.host() + "," + httpUrl.port());
                    String sign = SignHelper.createToken(original.method(),
                            requestPath(httpUrl), httpUrl.host(), httpUrl.port(),
                            accessToken.getKid(), accessToken.getMacKey());
                    if (sign != null) {
                        requestBuilder.addHeader("Authorization", sign);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            //签名参数非法时仅记录日志
            TDSLogger.e(e.getMessage());
        }
        return chain.proceed(requestBuilder.build());
    }

    /**
     * 获取请求路径
     */
    /**
     * Adds the common parameters, then the region and language ones, to a request URL.
     */
    public static void appendCommonQueries(HttpUrl.Builder builder) {
        //从CommonParameterManager内获取
        ArgumentsLoader argumentsLoader = CommonParameterManager.getInstance().getArgumentsLoader();
        if (argumentsLoader != null) {
            // addQueryParameter appends, so a loader key already in the URL appears twice. The
            // setQueryParameter calls below replace every existing value of their name, including
            // a loader entry with the same name.
            for (Map.Entry<String, String> entry : argumentsLoader.convertToHeadMap().entrySet()) {
                //添加url
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        //region和language参数处理 START
        Locale locale =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        // For example, language zh with country CN gives lang=zh_CN, and a locale with no country
        // gives zh_. On Android N and later, the first entry of the device locale list is used.
        builder.setQueryParameter("lang", locale.getLanguage() + "_" + locale.getCountry())
                .setQueryParameter("sdkLang", Res.INSTANCE.getLang());
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        String appId = config.appId;
        // appId, clientId and countryCode are set only when non-empty, so a missing value is left
        // out rather than sent blank.
        if (!TextUtils.isEmpty(appId)) {
            builder.setQueryParameter("appId", appId);
        }
        String deviceId = config.clientId;
        if (!TextUtils.isEmpty(deviceId)) {
            builder.setQueryParameter("clientId", deviceId);
        }
        String countryCode = EnvHelper.getTargetCountryOrRegion();
        if (!TextUtils.isEmpty(countryCode)) {
            builder.setQueryParameter("countryCode", countryCode);
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            builder.setQueryParameter("region", "CN");
        }

        // Both carrier lookups share one try block. If getCarrier throws, mccnc is skipped as
        // well, and the request still goes out with the other parameters.
        try {
            String mnn = DeviceUtils.getCarrier(LifeUtil.getApp());
            if (mnn != null) {
                builder.setQueryParameter("mnn", mnn);
            }
            String mccnc = DeviceUtils.getMobileNetworkCode(LifeUtil.getApp());
            if (mccnc != null) {
                builder.setQueryParameter("mccnc", mccnc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the string that is signed: the encoded path, plus '?' and the encoded query when one
     * exists. For example, /api/x with a=1&b=2 gives /api/x?a=1&b=2.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + '?' + query) : path;
    }
}
