/*
 * Implements the common SDK core: it starts the SDK, gates most setup behind the user's agreement
 * consent, and exposes UI, region, language, tracking and push-switch entry points to the game.
 * `init` or `initWithConfig` goes through `internalInit`, which loads config and agreements, then
 * runs `checkAgreement` at once for the CN region type or after a remote agreement fetch
 * elsewhere. Acceptance leads to `initAfterAgreementAgreed`, which initializes trackers, TapSDK
 * and the optional modules, sets `initialized`, and then fetches server config and IP region info
 * in the background. The weak Activity reference and `mXdConfig` set during `internalInit` are
 * shared by every later call, so `init` must run first. `setExitHandler` only takes effect if it
 * is called before a declined agreement is reported.
 */
package com.xd.intl.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.common.TapCommon;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGAgreement;
import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.UploadConfigWrapper;
import com.xd.intl.common.firebase.FirebaseConfigManager;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.D4MUtils;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.sdk.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.LocationUtil;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.TencentApiUtils;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.ReportDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.WebViewDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * common模块核心实现
 */
class XDCommonCore extends AbstractTDS {

    /**
     * Keys passed to `isModuleLoaded`, which maps each key to a manifest meta-data name whose
     * boolean value decides whether that module is started.
     */
    final private static String MODULE_ACCOUNT = "xd_module_account";//账户模块
    final private static String MODULE_PAYMENT = "xd_module_payment";//支付模块
    final private static String MODULE_THIRD_LOGIN = "xd_module_third_login";//三方登录模块
    final private static String MODULE_THIRD_TRACK = "xd_module_third_track";//三方分析模块
    final private static String MODULE_SHARE = "xd_module_share";//分享模块
    final private static String MODULE_THIRD_LOGIN_CN = "xd_module_third_login_cn";//三方登录中国版本
    final private static String MODULE_SHARE_CN = "xd_module_share_cn";//分享中国版本模块

    /**
     * Weak reference, so the SDK does not keep the host Activity alive; `get()` returns null once
     * the Activity has been collected, and the UI entry points below read it that way.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Becomes true only in `initAfterAgreementAgreed`, after consent. It is volatile because
     * network callbacks and game calls may read it on different threads.
     */
    private volatile boolean initialized = false;
    /**
     * Called instead of `System.exit(0)` when the agreement check does not return TRUE.
     */
    private IExitCallback exitCallback;
    /**
     * Config snapshot taken from `XDConfigManager` during `internalInit`. `report`,
     * `initOtherComponent` and `initTrackerManager` read it without a null check, so they depend
     * on a successful init.
     */
    private XDConfig mXdConfig;

    public XDCommonCore() {
    }

    @Override
    public boolean isInitialized() {
        // Logs a warning on every false result, so each guarded call that is refused leaves a
        // trace in the log.
        if (!initialized) {
            TDSLogger.w("sdk not initialized!");
        }
        return initialized;
    }

    /**
     * 获取协议列表
     *
     * @return 返回协议列表数据
     */
    @Override
    public List<XDGAgreement> getAgreementList() {
        // Reads the agreement config for the current session held by `XDAgreementManager`. If no
        // config or no list is loaded, it returns an immutable empty list, so callers never
        // receive null.
        AgreementConfig curSessionAgreementConfig = XDAgreementManager.getInstance().getCurSessionAgreementConfig();
        if (curSessionAgreementConfig != null && curSessionAgreementConfig.agreements != null) {
            return curSessionAgreementConfig.agreements;
        }
        return Collections.emptyList();
    }

    /**
     * 打开官方Google Play的应用商店
     */
    @Override
    public void storeReview() {
        // A true result means the call came too soon after the previous one; it is dropped without
        // opening anything.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        if (!isInitialized()) return;
        // Stops before any `startActivity` if the referenced Activity is gone or finishing.
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) return;
        try {
            Uri uri = Uri.parse("market://details?id=" + mWeakRefActivity.get().getPackageName());
            Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
            googlePlay.setPackage("com.android.vending");
            mWeakRefActivity.get().startActivity(googlePlay);
        } catch (Exception | Error e) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mWeakRefActivity.get().getPackageName());
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                mWeakRefActivity.get().startActivity(browser);
            } catch (Exception | Error e1) {
                // Logs the message of the first failure `e`, not `e1`, when the browser fallback
                // fails as well.
                TDSLogger.e(e.getMessage());
            }
        }
    }

    /***
     * 打开客服,进入webContainer
     */
    @Override
    public void report(String serverId, String roleId, String roleName, String userId) {
        // Throttled like `storeReview`. There is no `isInitialized` guard here, so `mXdConfig` and
        // the Activity must already be set by `init`.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        Uri baseUri = null;
        try {
            // `Uri.parse` throws on a null `reportUrl`; the catch leaves `baseUri` null and the
            // check below aborts with a log line.
            baseUri = Uri.parse(mXdConfig.reportUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseUri == null) {
            TDSLogger.e("open report error , can't transform report url");
            return;
        }
        // The query parameter names already in the configured report URL act as the list of keys
        // the page expects; the loop further down compares against them.
        Set<String> queryParamNames = baseUri.getQueryParameterNames();
        Map<String, String> paramMap = new HashMap<>();

        if (!TextUtils.isEmpty(mXdConfig.clientId)) {
            paramMap.put("client_id", mXdConfig.clientId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            paramMap.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            paramMap.put("role_id", roleId);
        }
        if (!TextUtils.isEmpty(roleName)) {
            paramMap.put("role_name", roleName);
        }
        String region = XDConfigManager.getInstance().getCountryOrRegion();
        if (!TextUtils.isEmpty(region)) {
            paramMap.put("region", region);
        }
        // The `access_token` parameter carries the token's `getKid()` value, not the whole token
        // object.
        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
            XDAccessToken xdAccessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
            if (xdAccessToken != null) {
                paramMap.put("access_token", xdAccessToken.getKid());
            }
        }
        // A logged-in SDK user's id takes precedence over the `userId` passed by the caller; the
        // caller's value is used only when no user is stored.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
            paramMap.put("user_id", String.valueOf(GlobalUserStore.INSTANCE.getCurrentXDUser().getId()));
        } else {
            paramMap.put("user_id", userId);
        }
        paramMap.put("sdk_ver", "6.17.3");
        // The language is sent as the simple locale string produced by `Lang.langToSimpleLocal`
        // from the current `Res` language.
        paramMap.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));
        paramMap.put("app_ver", "");
        paramMap.put("app_ver_code", "");
        paramMap.put("res", DeviceUtils.getScreenResolution(mWeakRefActivity.get()));
        paramMap.put("cpu", DeviceUtils.getCpuInfo());
        paramMap.put("mem", DeviceUtils.getTotalRAM());
        paramMap.put("pt", "Android");
        paramMap.put("os", DeviceUtils.getOSVersion());
        paramMap.put("brand", DeviceUtils.getDeviceName());
        paramMap.put("mod", Build.MODEL);
        paramMap.put("game_name", !TextUtils.isEmpty(mXdConfig.gameName) ? mXdConfig.gameName : "");

        // At most one entry is removed here. It is the first key, in HashMap iteration order, that
        // the configured URL does not list as a query parameter. The loop stops right after the
        // removal, so the iterator is not advanced over the changed map.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            if (!queryParamNames.contains(key)) {
                paramMap.remove(key);
                break;
            }
        }

        Uri newBaseUri = new Uri.Builder()
                .scheme(baseUri.getScheme())
                .authority(baseUri.getAuthority())
                .path(baseUri.getPath()).build();
        Uri uri = HttpUtils.buildUri(newBaseUri, paramMap);

        TDSLogger.i("reportUrl:" + uri.toString());
        TDSLogger.i("paramsMap:" + paramMap.toString());

        // The dialog title comes from the string resource `tds_custom_service`. The fragment is
        // shown under `WebViewDialogFragment.TAG`, the same tag `showDetailAgreement` uses.
        ReportDialogFragment fragment = ReportDialogFragment.newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_custom_service"), uri.toString());
        fragment.show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
    }

    /**
     * 显示协议内容
     */
    @Override
    public void showDetailAgreement(String agreementUrl) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // An empty or null URL opens nothing and only logs an error; the web dialog is shown with
        // an empty title.
        if (!TextUtils.isEmpty(agreementUrl)) {
            WebViewDialogFragment fragment = WebViewDialogFragment.newInstance("", agreementUrl);
            if (!fragment.isAdded()) {
                fragment.show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
            }
        } else {
            TDSLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!");
        }
    }

    @Override
    public void getRegionInfo(Callback<XDGRegionInfo> callback) {
        // Returns without calling the callback when the SDK is not initialized or the callback is
        // null, so callers get no answer in those cases.
        if (!isInitialized()) return;
        if (callback == null) {
            TDSLogger.w("your callback is null.");
            return;
        }
        // Offline path: the cached region from a previous IP lookup is used first, then location
        // parameters read from the device. The error argument is always null.
        if (!NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
            XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
            if (regionInfoCache == null) {
                regionInfoCache = LocationUtil.getLocalLocationParam(LifeUtil.getApp());
            }
            callback.onCallback(regionInfoCache, null);
            return;
        }
        requestIpInterface4RegionInfo(new Callback<XDGRegionInfo>() {
            @Override
            public void onCallback(XDGRegionInfo xdgRegionInfo, XDGError tdsError) {
                // On network failure or an empty body, the same fallback chain applies as offline,
                // so every path reports a region with a null error. For example, a failed request
                // with no cache returns `LocationUtil.getLocalLocationParam`.
                if (xdgRegionInfo == null || tdsError != null) {
                    xdgRegionInfo = LocalCacheManager.getRegionInfoCache();
                    if (xdgRegionInfo == null) {
                        xdgRegionInfo = LocationUtil.getLocalLocationParam(LifeUtil.getApp());
                        callback.onCallback(xdgRegionInfo, null);
                        return;
                    }
                }
                callback.onCallback(xdgRegionInfo, null);
            }
        });
    }

    /**
     * 设置跳出游戏的回调
     */
    @Override
    public void setExitHandler(IExitCallback exitCallback) {
        // Only stored here; it is read when `checkAgreement` receives a non-TRUE result, so it
        // must be set before `init` for it to take effect.
        this.exitCallback = exitCallback;
    }

    @Override
    public void init(Activity activity, XDGInitCallback initCallback) {
        // A null config lets `XDConfigManager.init` resolve the config itself; the failure message
        // in `internalInit` refers to the local XDConfig.json file.
        internalInit(activity, null, initCallback);
    }

    @Override
    public void initWithConfig(Activity activity, XDConfig xdConfig, XDGInitCallback initCallback) {
        internalInit(activity, xdConfig, initCallback);
    }

    private void internalInit(Activity activity, XDConfig xdConfig, final XDGInitCallback tempCallback) {
        // Runs before the `initialized` check, so it executes on every init call, including a
        // rejected repeat.
        LocalCacheManager.initGameLaunchTimeFirst();
        // After a completed init, a further call reports `false` through the callback and changes
        // no state.
        if (initialized) {
            tempCallback.initCallback(false, "sdk has been initialized. ");
            return;
        }
        // Replaces the reference only when a different Activity is passed, so a repeat call with
        // the same Activity keeps the existing reference.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }
        // Order matters: `LifeUtil` must hold the app before later steps call `LifeUtil.getApp()`,
        // and agreements must be loaded before `getCurSessionAgreementConfig` is checked below.
        LifeUtil.init(activity);
        XDConfigManager.getInstance().init(activity, xdConfig);
        XDAgreementManager.getInstance().load();
        mXdConfig = XDConfigManager.getInstance().getXdConfig();
        // Without a config or a non-empty `clientId`, init fails through the callback and
        // `initialized` stays false.
        if (mXdConfig == null || TextUtils.isEmpty(mXdConfig.clientId)) {
            tempCallback.initCallback(false, "transform local config file: XDConfig.json error, please check!");
            return;
        }
        GUIDHelper.INSTANCE.init(activity.getApplicationContext(), mXdConfig.clientId);
        GlobalUserStore.INSTANCE.init();
        CloudLogHelper.init(activity);//初始化Cloud日志
        // CN region type: the agreement check runs at once, using local state. On a repeat launch,
        // where the agreement is already signed, device properties are set up first.
        if (XDConfigManager.getInstance().isRegionTypeCN()) { // 国内环境
            if (XDAgreementManager.getInstance().isCNAgreementSigned()) {//国内第二次启动
                CloudLogHelper.initImmutableDeviceProperties();
            }
            checkAgreement(tempCallback);
        } else {// 海外环境
            // Other regions: if the current session's agreement was already signed for its region,
            // device properties and `initSkynetWithDeviceInfo` start before the network fetch. A
            // loading indicator covers the remote agreement fetch.
            AgreementConfig curSessionAgreementConfig = XDAgreementManager.getInstance().getCurSessionAgreementConfig();
            if (curSessionAgreementConfig != null && XDAgreementManager.getInstance().isGlobalAgreementSigned(curSessionAgreementConfig.agreementRegion)) {//第二次启动
                CloudLogHelper.initImmutableDeviceProperties();
                initSkynetWithDeviceInfo();
            }
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            XDAgreementManager.getInstance().fetchAgreementConfig(new Callback<AgreementConfig>() {
                @Override
                public void onCallback(AgreementConfig agreementConfig, XDGError xdgError) {
                    // The fetch result and error are ignored; the indicator is dismissed and the
                    // agreement check runs with whatever config `XDAgreementManager` now holds.
                    TDSToastManager.instance().dismiss();
                    checkAgreement(tempCallback);
                }
            });
        }
    }


    /**
     * 检查协议
     */
    private void checkAgreement(final XDGInitCallback callback) {
        // Shows or checks the agreement on the current Activity and reports a Boolean.
        XDAgreementManager.getInstance().checkAgreement(mWeakRefActivity.get(), new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean xdgAgreementError, XDGError xdgError) {
                // Only an explicit TRUE continues init. FALSE or null ends the session through
                // `exitCallback`, or `System.exit(0)` terminates the process when no handler is
                // set; the init callback is not called in that case.
                if (Boolean.TRUE.equals(xdgAgreementError)) {
                    initAfterAgreementAgreed(callback);
                } else {
                    if (exitCallback != null) {
                        exitCallback.onExit();
                    } else {
                        System.exit(0);
                    }
                }
            }
        });
    }

    /**
     * 在用户同意协议之后做的初始化
     */
    private void initAfterAgreementAgreed(final XDGInitCallback callback) {
        // Seeds the session region from device location first, so a value exists before the IP
        // lookup at the end of this method can replace it.
        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(LocationUtil.getLocalLocationParam(mWeakRefActivity.get()));
        initSkynetWithDeviceInfo();
        initOtherComponent();
        TencentApiUtils.setIsPermissionGranted(true);//初始化广点通sdk
        // Set after component setup but before the game's callback, so the game can call APIs
        // guarded by `isInitialized` inside that callback.
        initialized = true;
        if (callback != null) {
            callback.initCallback(true, "");
        }
        TDSToastManager.instance().dismiss();
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // For the CN region type the remote agreement config is refreshed only after start,
            // with no callback.
            XDAgreementManager.getInstance().fetchAgreementConfig(null);
        }
        // The server config fetch runs whether or not it succeeds; the nested IP lookup ignores
        // the fetch result and runs only outside the CN region type.
        fetchServiceConfigData(new Callback<XDGServerConfig>() {
            @Override
            public void onCallback(XDGServerConfig xdgServerConfig, XDGError xdgError) {
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    requestIpInterface4RegionInfo(new Callback<XDGRegionInfo>() {
                        @Override
                        public void onCallback(XDGRegionInfo xdgRegionInfo, XDGError xdgError) {
                            // The session region is replaced by a fresh IP result, or else by the
                            // cached one. If neither exists, the device-location value set at the
                            // start of this method stays.
                            if ((xdgRegionInfo != null && xdgError == null) || LocalCacheManager.getRegionInfoCache() != null) {
                                CurrentSessionDataManager.getInstance().setCurrentRegionInfo(xdgRegionInfo != null && xdgError == null ? xdgRegionInfo : LocalCacheManager.getRegionInfoCache());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化其他组件
     */
    private void initOtherComponent() {
        Activity activity = mWeakRefActivity.get();
        // Without a live Activity, no component below is initialized, yet the caller still sets
        // `initialized` to true afterwards.
        if (activity == null) return;

        ADsSdkHelper.initADsSDK(activity);//初始化广告sdk
        try {
            // The whole TapSDK block is wrapped in a Throwable catch, so a missing `tapDBConfig`,
            // or classes absent at runtime, only log a warning and the module setup below still
            // runs.
            if (mXdConfig.tapSdkConfig != null) {
                String apkChannel = ADsSdkHelper.getChannelName(activity);
                String xdConfigChannel = mXdConfig.tapSdkConfig.tapDBConfig.channel;
                String finalChannel;
                // Channel priority is the APK channel name, then the configured channel, then an
                // empty string. For example, an APK channel "" and a configured channel "gp" give
                // "gp".
                if (TextUtils.isEmpty(apkChannel)) {
                    finalChannel = TextUtils.isEmpty(xdConfigChannel) ? "" : xdConfigChannel;
                } else {
                    finalChannel = apkChannel;
                }
                TapDBConfig tapDBConfig = new TapDBConfig();
                tapDBConfig.setGameVersion(mXdConfig.tapSdkConfig.tapDBConfig.gameVersion);
                tapDBConfig.setEnable(mXdConfig.tapSdkConfig.tapDBConfig.enable);
                tapDBConfig.setChannel(finalChannel);
                // The region type passed to `TapConfig` is 0 for the CN region type and 1
                // otherwise.
                int region;
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    region = 0;
                } else {
                    region = 1;
                }
                TapConfig build = new TapConfig.Builder()
                        .withAppContext(activity)
                        .withRegionType(region)
                        .withClientId(mXdConfig.tapSdkConfig.clientId)
                        .withClientToken(mXdConfig.tapSdkConfig.clientToken)
                        .withServerUrl(mXdConfig.tapSdkConfig.serverUrl)
                        .withTapDBConfig(tapDBConfig)
                        .build();
                TapCommon.setDurationStatisticsEnabled(false);//关闭时长统计
                //以下为调整兼容代码,防止没有引入某个SDK不能运行的情况
                try {
                    // If the app does not include `TapBootstrap`, the `NoClassDefFoundError` sends
                    // the same config to `TapSDKHelper` instead.
                    TapBootstrap.init(activity, build);
                } catch (NoClassDefFoundError e) {//新版本bootstrap找不到就用老的sdk处理
                    TapSDKHelper.initTapSDKOther(activity, build);
                }

            }
        } catch (Throwable throwable) {
            TDSLogger.w(throwable.getMessage());
        }

        XDGTrackerManager.getInstance().init();//初始化分析统计
        // Each optional module follows the same steps: a true manifest flag, then load its ISC
        // service class by name, register it, and call its "init" method with the Activity.
        // `ClassNotFoundException` and `IscException` are logged and the next module is still
        // tried.
        if (isModuleLoaded(activity, MODULE_ACCOUNT)) {//账户模块
            try {
                Class<?> accountLoader = Class.forName("com.xd.intl.account.IscXDAccountService");
                IscServiceManager.register(accountLoader);
                IscServiceManager.service("XDAccount").method("init").call(activity);
                TDSLogger.i("init account module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init account module failed: " + e.getMessage());
            }
        }

        if (isModuleLoaded(activity, MODULE_PAYMENT)) {//支付模块
            try {
                Class<?> paymentLoader = Class.forName("com.xd.intl.payment.IscXDPaymentService");
                IscServiceManager.register(paymentLoader);
                IscServiceManager.service("XDPayment").method("init").call(activity);
                TDSLogger.i("init payment module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init payment module failed: " + e.getMessage());
            }
        }

        if (isModuleLoaded(activity, MODULE_THIRD_LOGIN)) {//三方登录模块
            try {
                Class<?> loaderClass = Class.forName("com.xd.third.login.isc.IscThirdLoginService");
                IscServiceManager.register(loaderClass);
                IscServiceManager.service("XDThirdLogin").method("init").call(activity);
                TDSLogger.i("init third-login module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-login module failed: " + e.getMessage());
            }
        }

        if (isModuleLoaded(activity, MODULE_THIRD_LOGIN_CN)) {//三方登录模块,中国版本
            try {
                Class<?> loaderClass = Class.forName("com.xd.third.logincn.isc.IscThirdLoginCNService");
                IscServiceManager.register(loaderClass);
                IscServiceManager.service("XDThirdLoginCN").method("init").call(activity);
                TDSLogger.i("init third-logincn module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-logincn module failed: " + e.getMessage());
            }
        }

        if (isModuleLoaded(activity, MODULE_THIRD_TRACK)) {//三方统计模块
            try {
                Class<?> loaderClass = Class.forName("com.xd.thrid.track.isc.IscThirdTrackService");
                IscServiceManager.register(loaderClass);
                IscServiceManager.service("XDThirdTrack").method("init").call(activity);
                TDSLogger.i("init third-track module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-track module failed: " + e.getMessage());
            }
        }

        if (isModuleLoaded(activity, MODULE_SHARE_CN)) {//分享模块,中国版本
            try {
                Class<?> loaderClass = Class.forName("com.xd.share.cn.isc.IscXDShareService");
                IscServiceManager.register(loaderClass);
                IscServiceManager.service("XDShare").method("init").call(activity);
                TDSLogger.i("init XDShare module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init XDShare module failed: " + e.getMessage());
            }
        }
        // Runs after all modules, so tracker registration happens whether or not any module
        // started.
        initTrackerManager();
    }

    /**
     * 初始化TDS日志上报
     */
    private void initTrackerManager() {
        try {
            // Registered only outside the CN region type, using the TapSDK client id and token as
            // the log credentials. A null `tapSdkConfig` throws inside the try and is only logged.
            if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                TdsTrackerConfig tdsTrackerConfig = new TdsTrackerConfig.Builder()
                        .withTrackerType(2)
                        .withAccessKeyId(mXdConfig.tapSdkConfig.clientId)
                        .withAccessKeySecret(mXdConfig.tapSdkConfig.clientToken)
                        .withEndPoint("openlog.tap.io") // 日志上报服务地址
                        .withProjectName("tds") // 项目名称
                        .withLogStore("sdk-network")
                        .withSdkVersion(6017003)// SDK版本号
                        .withSdkVersionName("6.17.3")// SDK版本名
                        .build(LifeUtil.getApp().getApplicationContext());
                TdsTrackerManager.registerTracker(tdsTrackerConfig);
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    private void initSkynetWithDeviceInfo() {
        // async
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(mWeakRefActivity.get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<String>() {
                    @Override
                    public void onCallback(String s, XDGError xdgError) {
                    }
                }));
        // Runs at once and does not wait for the ad id lookup above.
        CommonParameterManager.getInstance().initAfterAgreementAgreed();
    }

    /**
     * 设置当前游戏的语言
     */
    @Override
    public void setLanguage(int language) {
        // `Res` is switched first so SDK strings change, and then the value is translated for
        // TapSDK.
        Res.INSTANCE.init(language);
        setupTapSDKLanguage(language);
    }

    // 将游戏语言编号转换为TapSDK的语言编号
    private void setupTapSDKLanguage(int language) {
        int tapLanguage;
        // Translates the game language code to TapSDK's numbering by a fixed table. For example, 3
        // maps to 6 and 6 maps to 4; any code outside 0–6 maps to 0.
        switch (language) {
            case 0:
                tapLanguage = 1;
                break;
            case 1:
                tapLanguage = 3;
                break;
            case 2:
                tapLanguage = 2;
                break;
            case 3:
                tapLanguage = 6;
                break;
            case 4:
                tapLanguage = 7;
                break;
            case 5:
                tapLanguage = 5;
                break;
            case 6:
                tapLanguage = 4;
                break;
            default:
                tapLanguage = 0;
                break;
        }
        // A Throwable catch, so a missing TapSDK localization class only logs a warning instead of
        // failing `setLanguage`.
        try {
            LocalizeManager.changeGameSelectedLanguage(tapLanguage);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TDSLogger.w("setupTapSDKLanguage error: " + throwable.getMessage());
        }
    }

    @Override
    public void setAFCustomerId(String customerId) {
        XDGTrackerManager.getInstance().setAFCustomerId(customerId);
    }

    @Override
    public void trackRole(String serverId, String roleId, String level, int progress) {
        // Forwards the role data to the `trackUser` overload of `XDGTrackerManager` that takes
        // server, role, level and progress.
        XDGTrackerManager.getInstance().trackUser(serverId, roleId, level, progress);
    }

    @Override
    public void trackEvent(String evName) {
        XDGTrackerManager.getInstance().trackEvent(evName);
    }

    @Override
    public void trackEvent(String evName, Map<String, Object> evData) {
        XDGTrackerManager.getInstance().trackEvent(evName, evData);
    }

    @Override
    public void trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement();
    }

    @Override
    public void trackUser(String userId) {
        XDGTrackerManager.getInstance().trackUser(userId);
    }

    @Override
    public void trackUser() {
        XDGTrackerManager.getInstance().trackUser();
    }

    @Override
    public void eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole();
    }

    @Override
    public void eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial();
    }

    /**
     * 获取推送开关状态
     */
    @Override
    public boolean isCurrentUserDayPushServiceEnable() {
        // The user id stays empty when no user is logged in or the lookup throws; the method then
        // returns false without asking `FirebaseConfigManager`.
        String userId = "";
        try {
            XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null)
                userId = String.valueOf(currentXDUser.getId());
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(userId) && FirebaseConfigManager.getInstance().isFirebaseKrDayMessageEnabled(userId);
    }

    @Override
    public boolean isCurrentUserNightPushServiceEnable() {
        // Same lookup as the day switch, but reads the night switch stored for that user id.
        String userId = "";
        try {
            XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null)
                userId = String.valueOf(currentXDUser.getId());
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(userId) && FirebaseConfigManager.getInstance().isFirebaseKrNightMessageEnabled(userId);
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        // Same lookup, for the general push switch of the current user.
        String userId = "";
        try {
            XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null)
                userId = String.valueOf(currentXDUser.getId());
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(userId) && FirebaseConfigManager.getInstance().isFirebaseMessageEnabled(userId);
    }

    /**
     * 设置当前用户的推送开关状态
     */
    @Override
    public void setCurrentUserDayPushServiceEnable(boolean enable) {
        // With no logged-in user the requested value is silently dropped; otherwise the day switch
        // is stored under that user's id.
        String userId = "";
        try {
            XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null)
                userId = String.valueOf(currentXDUser.getId());
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userId))
            FirebaseConfigManager.getInstance().enableFirebaseKrDayMessage(userId, enable);
    }

    @Override
    public void setCurrentUserNightPushServiceEnable(boolean enable) {
        // Same pattern for the night switch; the change is ignored when no user is logged in.
        String userId = "";
        try {
            XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null)
                userId = String.valueOf(currentXDUser.getId());
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userId))
            FirebaseConfigManager.getInstance().enableFirebaseKrNightMessage(userId, enable);

    }

    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        // Same pattern for the general push switch, keyed by the current user's id.
        String userId = "";
        try {
            XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null)
                userId = String.valueOf(currentXDUser.getId());
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userId))
            FirebaseConfigManager.getInstance().enableFirebaseMessage(userId, enable);
    }

    //===========================私有方法==============================================================

    /**服务器配置信息
     */
    private void fetchServiceConfigData(final Callback<XDGServerConfig> callback) {
        if (EnvHelper.isLogDebuggable())
            TDSLogger.d("fetchServiceConfigData ----->");
        // Subscribes on a new thread and delivers on the main thread. The config is saved and
        // applied before the caller's callback, and `uploadCurrentConfigParams` runs after both
        // success and failure.
        Api.getInstance().getCommonApiService().fetchTDSCoreConfig()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGServerConfig>() {
                    @Override
                    public void onSuccess(XDGServerConfig serverConfig) {
                        convertServerConfig(serverConfig, null);
                        if (callback != null) {
                            callback.onCallback(serverConfig, null);
                        }
                        uploadCurrentConfigParams();
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }
                        uploadCurrentConfigParams();
                    }
                }));
    }

    /**
     * The only call site passes a null error, so a non-null config is always persisted and merged
     * into the local config. It also dismisses any loading indicator still shown.
     */
    private void convertServerConfig(XDGServerConfig xdgServerConfig, XDGError xdgError) {
        if (EnvHelper.isLogDebuggable())
            TDSLogger.d("fetchServiceConfigData.serverConfig:" + xdgServerConfig + ", tdsServerError: " + xdgError);
        TDSToastManager.instance().dismiss();
        if (xdgServerConfig != null && xdgError == null) {
            LocalCacheManager.saveServerConfig(xdgServerConfig);
            XDConfigManager.getInstance().updateXDConfigByServerConfig(xdgServerConfig);
        }

    }


    /**
     * An unknown key returns false without touching `PackageManager`.
     */
    private boolean isModuleLoaded(Activity activity, String moduleLoaderName) {
        String metaDataName = null;
        if (MODULE_ACCOUNT.equals(moduleLoaderName)) {
            metaDataName = "com.xd.intl.account.loader";
        } else if (MODULE_PAYMENT.equals(moduleLoaderName)) {
            metaDataName = "com.xd.intl.payment.loader";
        } else if (MODULE_THIRD_LOGIN.equals(moduleLoaderName)) {
            metaDataName = "com.xd.third.login.loader";
        } else if (MODULE_THIRD_TRACK.equals(moduleLoaderName)) {
            metaDataName = "com.xd.third.track.loader";
        } else if (MODULE_SHARE.equals(moduleLoaderName)) {
            metaDataName = "com.xd.share.loader";
        } else if (MODULE_THIRD_LOGIN_CN.equals(moduleLoaderName)) {
            metaDataName = "com.xd.third.logincn.loader";
        } else if (MODULE_SHARE_CN.equals(moduleLoaderName)) {
            metaDataName = "com.xd.share.cn.loader";
        } else {
            return false;
        }
        try {
            ApplicationInfo ai = activity.getApplication().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key reads as false. When the app has no meta-data bundle at all, the null
            // dereference is caught and also yields false. For example,
            // `com.xd.intl.payment.loader=true` in the manifest enables the payment module.
            return ai.metaData.getBoolean(metaDataName);
        } catch (Exception e) {
            TDSLogger.w("isModuleLoaded error: " + e.getMessage());
            return false;
        }
    }

    private void requestIpInterface4RegionInfo(final Callback<XDGRegionInfo> callback) {
        // Fetched on an IO thread, with results delivered on the main thread.
        Api.getInstance().getIpApiService().getAreaInformation()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGRegionInfo>() {
                    @Override
                    public void onSuccess(XDGRegionInfo regionInfo) {
                        // A non-null result is tagged with `locationInfoType` "ip" and cached,
                        // which is the cache `getRegionInfo` falls back to. A null body becomes an
                        // error with code -1.
                        if (regionInfo != null) {
                            regionInfo.locationInfoType = "ip";
                            LocalCacheManager.saveRegionInfo(regionInfo);
                            if (callback != null) {
                                callback.onCallback(regionInfo, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onCallback(null, new XDGError(-1, "xdgRegionInfo is null or empty."));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }
                    }
                }));
    }

    private void uploadCurrentConfigParams() {
        // Skipped unless `D4MUtils.configUploadEnable` is set; when it is set, the whole current
        // config is sent.
        if (!D4MUtils.configUploadEnable) {
            return;
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            Api.getInstance().getCommonApiService()
                    .uploadConfig(new UploadConfigWrapper(xdConfig))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            // Shows a toast meaning the parameter upload succeeded, on the
                            // Activity stored at init.
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), "参数上报成功");
                        }

                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            // Shows a toast meaning the parameter upload failed; the error details
                            // are not shown.
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), "参数上报失败");
                        }
                    }));
        }
    }
}
