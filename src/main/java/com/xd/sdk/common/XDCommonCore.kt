/*
 * Central entry point for the common SDK layer. It handles initialization, web pages, the store
 * review, the language and forwarding of tracking events.
 * Initialization runs in this order: sdkInit, then the local config (XDConfigManager), then the
 * server config, then the agreement check, then initAfterAgreementAgreed.
 * That last step sets initialized, answers the caller, and starts the device preferences upload,
 * the trackers and the modules that are switched on in the manifest. The Activity captured in
 * sdkInit is held weakly and shared by storeReview and the upload toasts. If that Activity is
 * gone, those calls quietly do nothing.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.xd.intl.common.base.Lang
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.config.XDGServerConfig
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.UploadConfigWrapper
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.IpApiManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.D4MUtils
import com.xd.sdk.common.utils.GUIDHelper
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the lazy instance in the companion object is the only one. This
 * makes the initialized flag and the Activity reference process-wide.
 */
class XDCommonCore private constructor() : ICommonFeatures {
    /**
     * Held weakly so this long-lived singleton does not keep a destroyed Activity alive. It is
     * written only in sdkInit, and every reader must cope with get() returning null.
     */
    private var mWeakRefActivity: WeakReference<Activity>? = null
    /**
     * Becomes true only at the end of the agreement-accepted path and is never reset. A later
     * sdkInit call is therefore answered with a failure callback.
     */
    private var initialized = false

    /**
     * Each object carries a manifest meta-data key. initXDModuleLib reads these keys as booleans
     * to decide which module services to register and start.
     */
    sealed class Module(val moduleLoaderName: String) {
        object Account : Module("com.xd.sdk.account.loader")
        object Payment : Module("com.xd.sdk.payment.loader")
        object ThirdLogin : Module("com.xd.third.login.loader")
        object ThirdTrack : Module("com.xd.third.track.loader")
        object Push : Module("com.xd.sdk.push.loader")
    }

    override fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        sdkInit(activity, initParams, callback)
    }

    /**
     * Logs a warning every time it returns false. Methods that use it as a guard therefore also
     * leave a log line.
     */
    override fun isInitialized(): Boolean {
        if (!initialized) {
            XDLogger.w("SDK is not initialized")
        }
        return initialized
    }

    override fun openWebPage(activity: Activity?, url: String?, callback: WebActionCallback?) {
        // A repeated tap caught by the anti-shake check returns silently, and the callback is not
        // invoked. The callback is also skipped for a missing or finishing activity; only an empty
        // URL reports back, with action 0 and null.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (activity == null || activity.isFinishing) {
            XDLogger.e("open web page error: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("open web page error: url is null or empty")
            callback?.onAction(0, null)
            return
        }
        val webParams = WebParams.newBuilder()
            .activity(activity)
            .url(url)
            .build()
        WebRequest.openWebPage(webParams, callback)
    }

    /**
     * Uses the same guards as openWebPage but takes no callback, so every rejection is visible
     * only in the log.
     */
    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (activity == null || activity.isFinishing) {
            XDLogger.e("can't preloadWebPage: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("preloadWebPage error: url is null or empty")
            return
        }
        val webParams = WebParams.newBuilder()
            .activity(activity)
            .url(url)
            .build()
        WebRequest.preloadWebPage(webParams)
    }

    override fun setAFCustomerId(customerId: String?) {
        runCatching {
            IscServiceManager.getService("XDThirdTrack").getMethod("setAFCustomerId").call(customerId)
        }.onFailure { XDLogger.w("setAFCustomerId failed: " + it.message) }
    }

    override fun setLanguage(lang: Int) {
        Res.init(lang)
        TapSDKWrapper.setupLanguage(Lang.getLangType(Res.lang).toLanguageWrapper())
    }

    private fun Int.toLanguageWrapper(): LanguageWrapper = when (this) {
        Lang.ZH_CN -> LanguageWrapper.ZH_CN
        Lang.ZH_TW -> LanguageWrapper.ZH_TW
        Lang.TH -> LanguageWrapper.TH
        Lang.ID -> LanguageWrapper.ID
        Lang.KR -> LanguageWrapper.KR
        Lang.JP -> LanguageWrapper.JP
        Lang.DE -> LanguageWrapper.DE
        Lang.FR -> LanguageWrapper.FR
        Lang.PT -> LanguageWrapper.PT
        Lang.ES -> LanguageWrapper.ES
        Lang.TR -> LanguageWrapper.TR
        Lang.RU -> LanguageWrapper.RU
        Lang.VI -> LanguageWrapper.VI
        else -> LanguageWrapper.EN
    }

    override fun storeReview(context: Context?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!isInitialized()) {
            return
        }
        val activity = context as? Activity ?: mWeakRefActivity?.get()
        if (ActivityUtils.isActivityNotAlive(activity)) {
            XDLogger.w("storeReview error: activity is not alive")
            return
        }
        try {
            val uri = Uri.parse("market://details?id=${LifeUtil.getApp().packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending");
            activity?.startActivity(intent)
            return
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }

        try {
            val uri: Uri =
                Uri.parse("https://play.google.com/store/apps/details?id=${LifeUtil.getApp().packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity?.startActivity(intent)
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }
    }

    override fun trackEvent(eventName: String, eventsMap: Map<String, *>) {
        @Suppress("UNCHECKED_CAST")
        EventTrackerManager.trackEvent(eventName, eventsMap.filterValues { it != null } as Map<String, Any>)
    }

    override fun trackRole(roleInfo: RoleInfo) {
        EventTrackerManager.trackRole(roleInfo)
    }

    /**
     * Runs only after the agreements are accepted, so the device preferences and component
     * initialization all happen after consent.
     */
    private fun initAfterAgreementAgreed(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        CommonParameterManager.getInstance().initAfterAgreementAgreed()
        AgreementManager.instance.updateDevicePreferences()

        initOtherComponent(activity, initParams)

        initialized = true
        callback?.initCallback(true, "")
        uploadCurrentConfigParams()
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            IpApiManager.fetchIpRegionInfo(object : NetworkObserver<XDGRegionInfo>() {
                override fun onRequestSuccess(data: XDGRegionInfo) { // ignore
                }

                override fun onRequestFailure(networkError: NetworkError) { // ignore
                }
            })
        }
        updateDeviceReferenceOnFetchPushId(activity)
    }

    private fun initOtherComponent(activity: Activity, initParams: InitParams) {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val tapSdkConfig = xdConfig.tapSdkConfig
        val serverConfig = LocalCacheManager.getServerConfigCache()?.configs
        TapSDKWrapper.init(
            activity, Config(
                isCn = XDConfigManager.getInstance().isRegionTypeCN,
                clientId = tapSdkConfig?.clientId ?: "",
                clientToken = tapSdkConfig?.clientToken ?: "",
                serverUrl = tapSdkConfig?.serverUrl ?: "",
                xdClientId = xdConfig.clientId,
                languageWrapper = Lang.getLangType(Res.lang).toLanguageWrapper(),
                enableLog = EnvHelper.isLogDebuggable(),
                themisOAIDKey = serverConfig?.themisOAIDKey ?: TapSDKWrapper.DEFAULT_TDID_KEY,
                tdidTimeout = serverConfig?.themisTimeOut?.takeIf { it > 0 } ?: TapSDKWrapper.DEFAULT_TIME_OUT,
                oAIDCert = serverConfig?.oAIDCert,
                dbEnable = tapSdkConfig?.tapDBConfig?.enable ?: false,
                dbGameChannel = initParams.channelName.ifEmpty { tapSdkConfig?.tapDBConfig?.channel ?: "" },
                dbGameVersion = tapSdkConfig?.tapDBConfig?.gameVersion ?: "",
                deviceLoginProperties = initParams.dbProperties,
                antiEnable = false,
                antiShowSwitchAccount = false,
                antiUseAgeRange = false,
            )
        )
        EventTrackerManager.init()

        initXDModuleLib(activity, initParams)
    }

    /**
     * A missing meta-data key reads as false because Bundle.getBoolean defaults to false, so
     * modules are opt-in. They start in a fixed order: account, payment, third login, third
     * track, push. Any exception that escapes initModule, or a failed package lookup, aborts all
     * later modules in this list.
     */
    private fun initXDModuleLib(activity: Activity, initParams: InitParams) {
        try {
            val packageManager: PackageManager? = activity.application.packageManager
            if (packageManager == null) {
                return
            }
            val appInfo = packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            ) ?: return
            val metaData = appInfo.metaData
            if (metaData == null) {
                return
            }
            if (metaData.getBoolean(Module.Account.moduleLoaderName)) {
                initModule("com.xd.sdk.account.isc.IscXDAccountService", "XDAccount", activity, initParams)
            }
            if (metaData.getBoolean(Module.Payment.moduleLoaderName)) {
                initModule("com.xd.sdk.payment.isc.IscXDPaymentService", "XDPayment", activity, initParams)
            }
            if (metaData.getBoolean(Module.ThirdLogin.moduleLoaderName)) {
                initModule("com.xd.third.login.isc.IscThirdLoginService", "XDThirdLogin", activity)
            }
            if (metaData.getBoolean(Module.ThirdTrack.moduleLoaderName)) {
                initModule("com.xd.thrid.track.isc.IscThirdTrackService", "XDThirdTrack", activity)
            }
            if (metaData.getBoolean(Module.Push.moduleLoaderName)) {
                initModule("com.xd.sdk.push.isc.IscPushService", "XDPush", activity, initParams)
            }
        } catch (e: Exception) {
            XDLogger.w("initXDModuleLib error: " + e.message)
        }
    }

    /**
     * Registers the service class with IscServiceManager, then calls its "init" method with the
     * given arguments. Only ClassNotFoundException and IscException are handled here; anything
     * else propagates to initXDModuleLib.
     */
    private fun initModule(clsName: String, moduleName: String, vararg args: Any) {
        try {
            IscServiceManager.register(Class.forName(clsName))
            IscServiceManager.getService(moduleName).getMethod("init").call(*args)
            XDLogger.i("init $moduleName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $moduleName failed:  " + e.message)
        } catch (e: IscException) {
            XDLogger.w("init $moduleName failed:  " + e.message)
        }
    }

    private fun sdkInit(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        LifeUtil.init(activity)
        LocalCacheManager.initGameLaunchTimeFirst()
        if (initialized) {
            callback?.initCallback(false, "sdk has been initialized. ")
            return
        }
        if (mWeakRefActivity?.get() != activity) {
            mWeakRefActivity = WeakReference(activity)
        }
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            XDLogger.e("unstoppable_error: " + throwable.message)
        }
        initParams.lang?.let { setLanguage(it) }
        XDConfigManager.getInstance().init(activity, initParams)
        if (XDConfigManager.getInstance().xdConfig == null || TextUtils.isEmpty(
                XDConfigManager.getInstance().xdConfig.clientId
            )
        ) {
            callback?.initCallback(
                false,
                "transform local config file: ${EnvHelper.getConfigFileName()} error, please check!"
            )
            return
        }
        GUIDHelper.init(activity.applicationContext, XDConfigManager.getInstance().xdConfig.clientId)
        GlobalUserStore.INSTANCE.init()
        fetchServiceConfigData {
            AgreementManager.instance.checkAgreementSignedStatus(activity) {
                initAfterAgreementAgreed(activity, initParams, callback)
            }
        }
    }

    /**
     * Fetches the server config. Only a fresh config is cached and applied over the local one;
     * on failure the config from the last cache stays. Either way the init goes on.
     */
    private fun fetchServiceConfigData(next: () -> Unit) {
        Api.getInstance().commonApiService.fetchTDSCoreConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGServerConfig> {
                override fun onSuccess(serverConfig: XDGServerConfig?) {
                    if (serverConfig != null) {
                        LocalCacheManager.saveServerConfig(serverConfig)
                        XDConfigManager.getInstance().updateXDConfigByServerConfig(serverConfig)
                    }
                    next()
                }

                override fun onFailure(code: Int, xdgError: XDGError) {
                    XDLogger.w("fetch server config failed: $xdgError")
                    next()
                }
            }))
    }

    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        val pushIdSingle =
            runCatching { IscServiceManager.getService("XDPush").getMethod("registerPush").call(context) as Single<String> }
                .onFailure {
                    XDLogger.w("get push id failed: " + it.message)
                }.getOrNull()
        pushIdSingle?.subscribe({
            it?.run {
                if (!this.isNullOrEmpty()) {
                    XDConfigManager.getInstance().updateDeviceReference(this)
                }
            }
        }) {
            XDLogger.e("get push id error: " + it?.message)
        }
    }

    private fun uploadCurrentConfigParams() {
        if (!D4MUtils.configUploadEnable) {
            return
        }
        val xdConfig = XDConfigManager.getInstance().xdConfig ?: return
        Api.getInstance().commonApiService.uploadConfig(UploadConfigWrapper(xdConfig))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<Any> {
                override fun onSuccess(data: Any?) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("uploadCurrentConfigParams 参数上报成功")
                    }
                    if (D4MUtils.configUploadEnable) {
                        mWeakRefActivity?.get()?.let { ToastUtils.showShort(it, "参数上报成功") }
                    }
                }

                override fun onFailure(code: Int, xdgError: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("uploadCurrentConfigParams 参数上报失败：" + xdgError.message)
                    }
                    if (D4MUtils.configUploadEnable) {
                        mWeakRefActivity?.get()?.let { ToastUtils.showShort(it, "参数上报失败") }
                    }
                }
            }))
    }

    companion object {
        /**
         * Created once, on first access, under a lock, so concurrent first calls still get the
         * same instance.
         */
        val instance: XDCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDCommonCore() }
    }
}
