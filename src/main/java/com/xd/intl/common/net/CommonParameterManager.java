/*
 * Holds the SDK's common request parameters and helps the game build its own requests.
 * initAfterAgreementAgreed builds the ArgumentsLoader once from device, app and config data, and
 * getArgumentsLoader returns null until then. The two public string builders reuse
 * CommonQueriesRewriteInterceptor's helpers to add the common queries and to derive the request
 * path that gets signed.
 */
package com.xd.intl.common.net;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.net.rest.SignHelper;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.sdk.common.net.client.ArgumentsLoader;
import com.xd.sdk.common.tracker.ads.ADsSdkHelper;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.sdk.common.utils.GoogleAdsIdUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.common.utils.OldSdkGuestIDHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import okhttp3.HttpUrl;

public class CommonParameterManager {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile CommonParameterManager sInstance;

    private CommonParameterManager() {
    }

    public static CommonParameterManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonParameterManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonParameterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null until initAfterAgreementAgreed runs. It is built once and never replaced, so device and
     * config values are frozen at the moment it is built.
     */
    private ArgumentsLoader argumentsLoader;

    public ArgumentsLoader getArgumentsLoader() {
        if (argumentsLoader == null) {
            // This only warns; callers still receive null and must handle it.
            TDSLogger.w("argumentsLoader is null, please call initAfterAgreedAgreement() method first.");
        }
        return argumentsLoader;
    }

    public void initAfterAgreementAgreed() {
        // Later calls do nothing, so a config or region change after the first call is not picked
        // up.
        if (argumentsLoader == null) {
            argumentsLoader = buildCommonParameter();
        }
    }

    /**
     * The URL with the SDK's common query parameters added and "time" set to timeStamp, for
     * requests the game sends itself. Null when the URL can't be parsed.
     */
    public String buildNewRequestUrlString(String urlIn, long timeStamp) {
        HttpUrl url = HttpUrl.parse(urlIn);
        if (url == null) {
            return null;
        }
        HttpUrl.Builder builder = url.newBuilder();
        CommonQueriesRewriteInterceptor.appendCommonQueries(builder);
        builder.setQueryParameter("time", String.valueOf(timeStamp));
        return builder.build().toString();
    }

    /**
     * The MAC Authorization header for a request the game sends itself, signed with the current
     * user's token at timeStamp. Null when no user is signed in or the URL can't be parsed.
     */
    public String getRequestAuthorizationHeaderString(String urlIn, String method, long timeStamp) {
        XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        HttpUrl url = HttpUrl.parse(urlIn);
        if (accessToken == null || url == null) {
            return null;
        }
        // HttpUrl.port() returns the scheme's default port when none is written, so an https URL
        // without an explicit port is signed with port 443.
        return SignHelper.createToken(method, CommonQueriesRewriteInterceptor.requestPath(url), url.host(), url.port(),
                accessToken.getKid(), accessToken.getMacKey(), timeStamp);
    }

    @NonNull
    private ArgumentsLoader buildCommonParameter() {
        // The channel comes first from the ads helper. Only when that is empty does the fallback
        // read tapDBConfig.channel. A missing XDConfig, TapSdkConfig or TapDBConfig gives "".
        String channel = ADsSdkHelper.getChannelName(LifeUtil.getApp());

        if (TextUtils.isEmpty(channel)) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig != null) {
                TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                if (tapSdkConfig != null) {
                    TapDBConfig tapDBConfig = tapSdkConfig.tapDBConfig;
                    if (tapDBConfig != null) {
                        channel = tapDBConfig.channel;
                    } else {
                        channel = "";
                    }
                } else {
                    channel = "";
                }
            } else {
                channel = "";
            }
        }

        // The device id defaults to the guest unique id. In the CN region, a non-empty GUID UID
        // replaces it; if the UID is empty, a non-empty old SDK guest id replaces it instead.
        // Example: in CN with an empty UID and an old id of "g1", did becomes "g1"; with both
        // empty, the guest unique id stays.
        String did = CurrentSessionDataManager.getInstance().getGuestUniqueID();

        if(XDConfigManager.getInstance().isRegionTypeCN()) {
            String tmp = GUIDHelper.INSTANCE.getUID();

            if(TextUtils.isEmpty(tmp)) {
                tmp = OldSdkGuestIDHelper.getOldGuestID();

                if(!TextUtils.isEmpty(tmp)) {
                    did = tmp;
                }
            } else {
                did = tmp;
            }
        }

        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();

        // These two values are computed on each call of the methods, while every value set below
        // is fixed when build runs.
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
            @Override
            public String getGoogleAdsId() {
                return GoogleAdsIdUtils.getGoogleAdsIdSync();
            }

            @Override
            public long getTimestamp() {
                return System.currentTimeMillis();
            }
        })
                .channel(channel)
                .sdkVersion("6.17.3")
                .appVersionNum(DeviceUtils.getPackageVersionCode(LifeUtil.getApp()))
                .appVersionName(DeviceUtils.getPackageVersion(LifeUtil.getApp()))
                .location(DeviceUtils.getCountry(LifeUtil.getApp()))
                .did(did)
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(LifeUtil.getApp()))
                .resolution(DeviceUtils.getScreenResolution(LifeUtil.getApp()))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(LifeUtil.getApp().getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(LifeUtil.getApp()));

        return builder.build();
    }


}
