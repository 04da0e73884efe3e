/*
 * Central entry point for the common SDK layer. It handles initialization, the region lookup, web
 * and report pages, the store review, the captcha, and forwarding of tracking events.
 * Initialization runs in this order: sdkInit, then the XDConfigManager.init callback, then device
 * ID, user store and cloud log setup, then the agreement check, then initAfterAgreementAgreed.
 * That last step sets initialized, answers the caller, and starts analytics, TapDB and the modules
 * that are switched on in the manifest. The Activity captured in sdkInit is held weakly and shared
 * by report, showDetailAgreement, storeReview and the upload toasts. If that Activity is gone,
 * those calls quietly do nothing.
 */
package com.xd.intl.common

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.tapdb.sdk.TapDB
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.Lang
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.entities.UploadConfigWrapper
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GoogleAdsIdUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.LocationUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.TencentApiUtils
import com.xd.intl.common.utils.ThemisLiteManager
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDGBHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.ReportDialogFragment
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.HashMap
import org.json.JSONObject

/**
 * The constructor is private, so the lazy instance in the companion object is the only one. This
 * makes the initialized flag and the Activity reference process-wide.
 */
class XDCommonCore private constructor() : ICommonLib {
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
        object Account : Module("com.xd.intl.account.loader")
        object Payment : Module("com.xd.intl.payment.loader")
        object ThirdLogin : Module("com.xd.third.login.loader")
        object ThirdTrack : Module("com.xd.third.track.loader")
        object GlobalShare : Module("com.xd.share.loader")
        object ThirdLoginCN : Module("com.xd.third.logincn.loader")
        object CNShare : Module("com.xd.share.cn.loader")
        object Push : Module("com.xd.sdk.push.loader")
    }

    /**
     * Runs the advertising ID lookup on an io thread and observes it on the main thread. The
     * subscriber's lambda ignores both of its arguments.
     */
    private fun fetchGoogleAdsIdAsync() {
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber({ t1, t2 -> }))
    }

    /**
     * Network work runs on the io thread. The response is unwrapped to its data field and handed
     * to the listener on the main thread through NetRespObserver.
     */
    private fun fetchIpRegionInfo(listener: OnNetReqResultListener<XDGRegionInfo>) {
        Api.getInstance().ipApiService.areaInformation
            .map { response -> response.data }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(listener))
    }

    /**
     * Returns without ever calling back when the SDK is not initialized or the callback is null.
     */
    override fun getRegionInfo(callback: Callback<XDGRegionInfo>?) {
        if (isInitialized() && callback != null) {
            // When offline, it prefers the cached region and otherwise falls back to the locally
            // derived location. When online, it always goes to the network and passes any failure
            // on as an error, with no cache fallback.
            if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
                val regionInfoCache: XDGRegionInfo?
                regionInfoCache = LocalCacheManager.getRegionInfoCache()
                callback.onCallback(
                    regionInfoCache ?: LocationUtils.getLocalLocationParam(LifeUtil.getApp()),
                    null
                )
            } else {
                fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                    override fun onFailure(code: Int, xdgError: XDGError) {
                        callback.onCallback(null, xdgError)
                    }

                    override fun onSuccess(regionInfo: XDGRegionInfo?) {
                        callback.onCallback(regionInfo, null)
                    }
                })
            }
        }
    }

    /**
     * Same as initWithConfig with a null config, so XDConfigManager.init receives null and must
     * find the configuration itself.
     */
    override fun init(activity: Activity?, callback: XDGInitCallback?) {
        initWithConfig(activity, null, callback)
    }

    override fun initWithConfig(
        activity: Activity?,
        xdConfig: XDConfig?,
        callback: XDGInitCallback?
    ) {
        // A null activity fails through the callback before any state is touched, so the caller
        // can retry with a valid activity.
        if (activity == null) {
            callback?.initCallback(false, "param: activity can't be null")
            return
        }
        sdkInit(activity, xdConfig, callback)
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

    /**
     * Builds the customer-service URL from config, role, user and device values, keeps only the
     * parameters the configured URL already names, and shows it in a dialog on the stored
     * activity.
     */
    override fun report(serverId: String?, roleId: String?, roleName: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        if (xdConfig == null) {
            XDLogger.e("Open report error: XDConfig is null")
            return
        }

        val reportUrl = xdConfig.reportUrl
        if (reportUrl.isNullOrEmpty()) {
            XDLogger.e("Open report error: reportUrl is null or empty")
            return
        }

        // 解析客服链接
        var reportUri: Uri? = null
        // A parse failure is logged and leaves reportUri null, which leads to the early return
        // below.
        try {
            reportUri = Uri.parse(XDConfigManager.getInstance().getXdConfig()?.reportUrl)
        } catch (e: Exception) {
            XDLogger.e("report error: " + e.message)
        }
        if (reportUri == null) {
            XDLogger.e("Open report error: can't transform report url")
            return
        }

        // 客服链接参数
        val queryList: MutableMap<String, String> = HashMap()

        // 游戏参数
        xdConfig.clientId?.let { queryList["client_id"] = it }

        // 角色相关，CP传入
        if (serverId != null) {
            // Role values are added only when the caller passed them. A null argument leaves the
            // key out, unlike user_id and game_name, which fall back to an empty string.
            queryList["server_id"] = serverId
        }
        if (roleId != null) {
            queryList["role_id"] = roleId
        }
        if (roleName != null) {
            queryList["role_name"] = roleName
        }

        // 其他参数
        val region = XDConfigManager.getInstance().getCountryOrRegion()
        if (!region.isNullOrEmpty()) {
            // The !! cannot throw, because isNullOrEmpty just ruled out null.
            queryList["region"] = region!!
        }
        val userToken = GlobalUserStore.getCurrentAccessToken()
        if (userToken != null) {
            // The value sent as access_token is the token's kid, not the whole token object.
            queryList["access_token"] = userToken.getKid()
        }
        val xdUser = GlobalUserStore.getCurrentXDUser()
        queryList["user_id"] = xdUser?.id ?: ""
        queryList["sdk_ver"] = "6.30.0"
        // Derived from the current Res.lang, so a setLanguage call changes the value sent on the
        // next report.
        val lang = Lang.langToSimpleLocal(Res.lang)
        queryList["sdk_lang"] = lang
        queryList["app_ver"] =
            DeviceUtils.getPackageVersion(LifeUtil.getApp())
        queryList["app_ver_code"] =
            DeviceUtils.getPackageVersionCode(LifeUtil.getApp()).toString()
        queryList["res"] =
            DeviceUtils.getScreenResolution(LifeUtil.getApp())
        queryList["cpu"] = DeviceUtils.getCpuInfo()
        queryList["mem"] = DeviceUtils.getTotalRAM()
        queryList["pt"] = "Android"
        queryList["os"] = DeviceUtils.getOSVersion()
        queryList["brand"] = DeviceUtils.getDeviceName()
        queryList["mod"] = Build.MODEL
        queryList["game_name"] = xdConfig.gameName ?: ""


        // 根据客服链接参数匹配传参
        try {
            // Keeps only the keys that already appear in the configured URL's query. For example,
            // if the report URL's query names only client_id and role_id, then server_id, every
            // device field and the token are removed before the URL is built.
            val queries = reportUri.queryParameterNames
            val iterator = queryList.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (!queries.contains(entry.key)) {
                    iterator.remove()
                }
            }
        } catch (e: UnsupportedOperationException) {
            // Android throws UnsupportedOperationException from queryParameterNames for a
            // non-hierarchical URI. In that case nothing is filtered and every collected parameter
            // is kept.
            XDLogger.w("check report queries error: " + e.message)
        }

        // 组装URL
        val reportUrlWithParam =
            HttpUtils.buildUri(Uri.Builder().scheme(reportUri.scheme).authority(reportUri.authority)
                .path(reportUri.path).build(), queryList)
        // 日志中不输出携带令牌的查询参数
        XDLogger.i("report url: " + reportUrlWithParam.buildUpon().clearQuery().build())

        // 打开客服页
        val fragment: ReportDialogFragment = ReportDialogFragment.newInstance(
            Res.getStringValue(mWeakRefActivity?.get(), "tds_custom_service"),
            reportUrlWithParam.toString()
        )
        // Both the dialog title and the FragmentManager come from the stored activity. If that
        // activity has been collected, no dialog is shown and no error is logged. Only scheme,
        // authority and path were taken from reportUri above, so any original query values or
        // fragment are not part of the opened URL.
        if (!fragment.isAdded) {
            val fm = mWeakRefActivity?.get()?.fragmentManager
            if (fm != null) {
                fragment.show(fm, WebViewDialogFragment.TAG)
            }
        }
    }

    override fun setAFCustomerId(customerId: String?) {
        // Passes the ID straight to the tracker manager without checking whether the SDK is
        // initialized.
        XDGTrackerManager.getInstance().setAFCustomerId(customerId)
    }

    override fun setExitHandler(exitCallback: IExitCallback?) {
        // Stored on the AgreementManager singleton, replacing any handler set earlier.
        AgreementManager.getInstance().mExitCallback = exitCallback
    }

    override fun setLanguage(lang: Int) {
        // Updates the SDK's own string resources first, then the language of the bundled TapSDK,
        // with the same integer code.
        Res.init(lang)
        TapSDKHelper.setupTapSDKLanguage(lang)
    }

    /**
     * Unlike openWebPage, this uses the activity stored at init rather than a parameter. An empty
     * URL only logs.
     */
    override fun showDetailAgreement(url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!")
        } else {
            val fragment = WebViewDialogFragment.newInstance("", url)
            if (!fragment.isAdded) {
                val fm: FragmentManager? = mWeakRefActivity?.get()?.fragmentManager
                if (fm != null) {
                    fragment.show(fm, WebViewDialogFragment.TAG)
                }
            }
        }
    }

    override fun storeReview() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // Requires a finished initialization and a live stored activity.
        if (!isInitialized()) {
            return
        }

        // Google PlayView
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity?.get())) {
            XDLogger.w("storeReview error: activity is not alive")
            return
        }
        try {
            // 跳转到应用商店
            val uri = Uri.parse("market://details?id=${LifeUtil.getApp().packageName}")
            // The first attempt uses a market scheme intent for this app's package. A successful
            // startActivity returns here, so the web fallback runs only after a thrown Exception
            // or Error.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // 尝试直接打开Google Play app
            intent.setPackage("com.android.vending");
            mWeakRefActivity?.get()?.startActivity(intent)
            return
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }

        try {
            // 跳转到Web Google Play
            val uri: Uri =
                Uri.parse("https://play.google.com/store/apps/details?id=${LifeUtil.getApp().packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // If this throws as well, it is only logged; the caller gets no signal either way.
            mWeakRefActivity?.get()?.startActivity(intent)
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }
    }

    override fun trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement()
    }

    override fun trackEvent(eventName: String?) {
        XDGTrackerManager.getInstance().trackEvent(eventName)
    }

    override fun trackEvent(eventName: String?, eventsMap: Map<String, Any>) {
        XDGTrackerManager.getInstance().trackEvent(eventName, eventsMap)
    }

    override fun trackRole(serverId: String?, roleId: String?, roleName: String?, level: Int) {
        // The public order is server, role, name, level, but the tracker receives role, name,
        // server, level, so the arguments are reordered here.
        XDGTrackerManager.getInstance().trackUser(roleId, roleName, serverId, level)
    }

    override fun trackUser(userId: String?) {
        XDGTrackerManager.getInstance().trackUser(userId)
    }

    override fun trackUser() {
        XDGTrackerManager.getInstance().trackUser()
    }

    override fun eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole()
    }

    override fun eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial()
    }

    override fun validateWithCaptcha(
        activity: Activity?,
        sceneId: String?,
        callback: XDGCaptchaResultCallback?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // Rejections report an empty token with error 60002 when not initialized, or 60020 when
        // the activity is null. A repeated tap rejected by the anti-shake check returns without
        // any callback.
        if (!isInitialized()) {
            callback?.onResult(
                "",
                XDGError(60002, "SDK has not been initialized yet. Please initialize it first.")
            )
            return
        }
        if (activity == null) {
            XDLogger.e("validate with captcha error: param: activity can't be null")
            callback?.onResult(
                "",
                XDGError(60020, "param: activity can't be null")
            )
            return
        }
        // A null sceneId becomes an empty string. The dialog's token and error are passed through
        // to the callback unchanged.
        val dialog =
            CaptchaDialogFragment.newInstance(sceneId ?: "") { captchaToken, xdgError ->
                callback?.onResult(captchaToken, xdgError)
            }
        if (!dialog.isAdded) {
            val fm: FragmentManager? = activity.fragmentManager
            if (fm != null) {
                dialog.show(fm, "CaptchaDialogFragment")
            }
        }
    }

    /**
     * Runs only after the agreements are accepted, so the advertising ID, parameter setup, device
     * properties and component initialization all happen after consent. The order matters: the
     * parameter and region setup come before initOtherComponent.
     */
    private fun initAfterAgreementAgreed(activity: Activity, callback: XDGInitCallback?) {
        // Google Ads ID 应该在获取用户同意后去查询
        fetchGoogleAdsIdAsync()
        // 处理参数信息
        CommonParameterManager.getInstance().initAfterAgreementAgreed()

        // 云日志
        CloudLogHelper.initImmutableDeviceProperties()

        // 本地地区信息
        CurrentSessionDataManager.getInstance()
            .currentRegionInfo = LocationUtils.getLocalLocationParam(activity)

        // 更新设备偏好设置
        AgreementManager.getInstance().updateDevicePreferences()

        // 初始化各类组件
        initOtherComponent(activity)

        TencentApiUtils.setIsPermissionGranted(true)
        // Set before the callback fires, so a caller that checks isInitialized inside initCallback
        // already sees true.
        initialized = true
        // Success is reported while the TDID lookup, the config upload, the region prefetch and
        // the push ID request started here are still pending. Their failures never reach this
        // callback.
        callback?.initCallback(true, "")
        TDSToastManager.instance().dismiss()
        uploadCurrentConfigParams()
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // Only outside the CN region type. Both listener methods are empty, so the request's
            // only effects are those of the call itself and its observer.
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onFailure(
                    code: Int,
                    xdgError: XDGError
                ) { // ignore
                }

                override fun onSuccess(regionInfo: XDGRegionInfo?) { // ignore
                }
            })
        }
        // Called last so that the XDPush service may already have been registered by
        // initXDModuleLib inside initOtherComponent.
        updateDeviceReferenceOnFetchPushId(activity)
    }

    private fun initOtherComponent(activity: Activity) {
        // XDGB is started first, before the referrer is read, as its own comment requires.
        XDGBHelper.getInstance().onCreate(activity.applicationContext) // 优先初始化XDGB
        val tapSdkConfig = XDConfigManager.getInstance().xdConfig?.tapSdkConfig
        val googlePlayReferrer = ADsSdkHelper.getChannelName(activity)
        val channel = tapSdkConfig?.tapDBConfig?.channel
            ?: ""
        // The Play Store referrer takes priority; if it is empty, the TapDB config channel is
        // used, and otherwise an empty string. For example, referrer "" with channel "ch1" gives
        // "ch1", while referrer "gp" gives "gp".
        val initReferrer =
            if (TextUtils.isEmpty(googlePlayReferrer)) channel else googlePlayReferrer
        // Defaults to false when the config or its TapDB section is missing, which turns off TapDB
        // setup in initTapDBAndADs.
        val enable = tapSdkConfig?.tapDBConfig?.enable ?: false

        XDGBHelper.getInstance().init(activity, initReferrer)
        ThemisLiteManager.initialize()
        TapSDKHelper.initTapSDK(activity, tapSdkConfig)
        // Both the success and the error paths call initTapDBAndADs, with null as the TDID on
        // error. TapDB setup therefore waits for this Single, while the tracker and module init
        // below run immediately without waiting.
        ThemisLiteManager.getTdid().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(tdid: String) {
                    initTapDBAndADs(activity, tdid, initReferrer, enable)
                }

                override fun onError(e: Throwable) {
                    // The lookup error is logged only for the CN region type. Elsewhere it passes
                    // silently.
                    if (XDConfigManager.getInstance().isRegionTypeCN()) {
                        XDLogger.e("ThemisLiteManager get TDid error: " + e.message)
                    }
                    initTapDBAndADs(activity, null, initReferrer, enable)
                }
            })

        XDGTrackerManager.getInstance().init()

        initXDModuleLib(activity)
    }

    private fun initTapDBAndADs(
        activity: Activity,
        tdid: String?,
        initChannel: String,
        enable: Boolean
    ) {
        // The ads SDK is started for the CN region type regardless of the TapDB enable flag, so it
        // runs even when the method returns early just below.
        if (XDConfigManager.getInstance().isRegionTypeCN()) { // 初始化网盟SDK
            ADsSdkHelper.initADsSDK(activity, tdid)
        }

        // With TapDB disabled, none of the OAID, click-ID or TapDB steps run.
        if (!enable) {
            return
        }

        // 配置 OAID Cert
        val oaidCert: String? = XDConfigManager.getInstance().getOAIDCert()
        if (!oaidCert.isNullOrEmpty()) {
            TapDB.setOAIDCert(oaidCert)
        }

        val configJO = JSONObject()

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // Any failure while reading the click ID is swallowed and leaves device_id6 out of the
            // config. With org.json, putting a null value also removes the key.
            runCatching {
                val clickIdStr: String? = ADsSdkHelper.getClickId(activity)
                configJO.put("device_id6", clickIdStr)
            }
        }

        // The configured key decides where the TDID goes. "be_ignore" drops it, "device_id4" sends
        // it through setCustomOAID, and any other key stores it in configJO. For example, the key
        // "device_id5" produces {"device_id5": tdid}. An empty or null TDID is never sent.
        if (!tdid.isNullOrEmpty() && XDConfigManager.getInstance().getThemisOAIDKey() != "be_ignore") {
            if ("device_id4" == XDConfigManager.getInstance().getThemisOAIDKey()) {
                TapDB.setCustomOAID(tdid)
            } else {
                configJO.put(XDConfigManager.getInstance().getThemisOAIDKey(), tdid)
            }
        }

        val tapClientId: String? =
            XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.clientId
        TapSDKHelper.initTapDB(
            activity,
            tapClientId,
            initChannel,
            "",
            XDConfigManager.getInstance().isRegionTypeCN(),
            configJO
        )
    }

    /**
     * A missing meta-data key reads as false because Bundle.getBoolean defaults to false, so
     * modules are opt-in. They start in a fixed order: account, payment, third login, third login
     * CN, third track, share, push. Any exception that escapes initModule, or a failed package
     * lookup, aborts all later modules in this list.
     */
    private fun initXDModuleLib(activity: Activity) {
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
            val accountLoader: Boolean = metaData.getBoolean(Module.Account.moduleLoaderName)
            val payLoader: Boolean = metaData.getBoolean(Module.Payment.moduleLoaderName)
            val thirdLoginLoader: Boolean = metaData.getBoolean(Module.ThirdLogin.moduleLoaderName)
            val thirdLoginCNLoader: Boolean =
                metaData.getBoolean(Module.ThirdLoginCN.moduleLoaderName)
            val thirdTrackLoader: Boolean = metaData.getBoolean(Module.ThirdTrack.moduleLoaderName)
            val shareingLoader: Boolean = metaData.getBoolean(Module.CNShare.moduleLoaderName)
            val pushLoader: Boolean = metaData.getBoolean(Module.Push.moduleLoaderName)
            if (accountLoader) {
                initModule(
                    activity,
                    "com.xd.intl.account.IscXDAccountService",
                    "XDAccount",
                    "init"
                )
            }
            if (payLoader) {
                initModule(
                    activity,
                    "com.xd.intl.payment.IscXDPaymentService",
                    "XDPayment",
                    "init"
                )
            }
            if (thirdLoginLoader) {
                initModule(
                    activity,
                    "com.xd.third.login.isc.IscThirdLoginService",
                    "XDThirdLogin",
                    "init"
                )
            }
            if (thirdLoginCNLoader) {
                initModule(
                    activity,
                    "com.xd.third.logincn.isc.IscThirdLoginCNService",
                    "XDThirdLoginCN",
                    "init"
                )
            }
            if (thirdTrackLoader) {
                initModule(
                    activity,
                    "com.xd.thrid.track.isc.IscThirdTrackService",
                    "XDThirdTrack",
                    "init"
                )
            }
            if (shareingLoader) {
                initModule(
                    activity,
                    "com.xd.share.cn.isc.IscXDShareService",
                    "XDShare",
                    "init"
                )
            }
            if (pushLoader) {
                initModule(
                    activity,
                    "com.xd.sdk.push.isc.IscPushService",
                    "XDPush",
                    "init"
                )
            }
        } catch (e: Exception) {
            XDLogger.w("initXDModuleLib error: " + e.message)
        }
    }

    /**
     * Registers the service class with IscServiceManager, then calls the named method on the
     * service registered under moduleName, passing the activity. Only ClassNotFoundException and
     * IscException are handled here; anything else propagates to initXDModuleLib.
     */
    private fun initModule(
        activity: Activity,
        clsName: String,
        moduleName: String,
        method: String
    ) {
        try {
            IscServiceManager.register(Class.forName(clsName))
            IscServiceManager.service(moduleName).method(method).call(activity)
            XDLogger.i("init $moduleName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $moduleName failed:  " + e.message)
        } catch (e: IscException) {
            XDLogger.w("init $moduleName failed:  " + e.message)
        }
    }

    private fun sdkInit(activity: Activity, xdConfig: XDConfig?, callback: XDGInitCallback?) {
        // These two calls run on every invocation, including repeated ones that are rejected just
        // below.
        LifeUtil.init(activity)
        LocalCacheManager.initGameLaunchTimeFirst()
        if (initialized) {
            callback?.initCallback(false, "sdk has been initialized. ")
            return
        }
        // Replaces the stored reference only when a different activity is passed, or when the old
        // one has been collected.
        if (mWeakRefActivity?.get() != activity) {
            mWeakRefActivity = WeakReference(activity)
        }
        // Installs a process-wide RxJava error handler, replacing any that was set before.
        // Undeliverable errors are then sent here instead of to the thread's uncaught exception
        // handler. Outside the CN region type they are dropped without a log.
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.e("If you want to capture the errors and fix them, please call RxJavaPlugins.setErrorHandler to set your own error handler, see https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling for details.\n throwable: " + throwable.message)
                val cloudLogLevel: Int = D4MUtils.getCloudLogLevel()
                // Lower levels are more verbose. With Log.WARN at 5, a cloud level of 3 uploads
                // the warning and a level of 6 skips it.
                if (cloudLogLevel <= Log.WARN) {
                    CloudLogHelper.putWarnLog(
                        "unstoppable_error",
                        "If you want to capture the errors and fix them, please call RxJavaPlugins.setErrorHandler to set your own error handler, see https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling for details.",
                        throwable.message
                    )
                }
            }
        }
        // The loading toast stays up until the config callback dismisses it. Both the failure and
        // the success paths go through that dismissal.
        TDSToastManager.instance().showLoading(activity) // 开始请求配置信息，SDK初始化中
        XDConfigManager.getInstance().init(activity, xdConfig, Runnable {
            TDSToastManager.instance().dismiss()
            // A missing config or an empty clientId fails initialization. initialized stays false,
            // so init may be called again.
            if (XDConfigManager.getInstance().xdConfig == null || TextUtils.isEmpty(
                    XDConfigManager.getInstance().xdConfig.clientId
                )
            ) {
                callback?.initCallback(
                    false,
                    "transform local config file: XDConfig.json error, please check!"
                )
                return@Runnable
            }

            // 设备唯一标识、用户全局存储信息、云日志模块
            GUIDHelper.init(
                activity.applicationContext, XDConfigManager.getInstance().xdConfig.clientId
            )
            GlobalUserStore.init()
            CloudLogHelper.init(activity)
            // If agreements still need signing, requestAgreements receives the init callback and
            // handles the rest. Otherwise initialization finishes at once through
            // initAfterAgreementAgreed.
            AgreementManager.getInstance()
                .checkAgreementSignedStatus(activity,
                    AgreementManager.RequestAgreementResultCallback { needRequest ->
                        if (needRequest) {
                            AgreementManager.getInstance().requestAgreements(activity, callback)
                        } else {
                            initAfterAgreementAgreed(activity, callback)
                        }
                    })
        })
    }

    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        // Looks up registerPush on the XDPush service by name and casts the result without a
        // check. If the push module is absent or the call fails, the failure is logged and yields
        // null, and nothing more happens.
        val pushIdSingle =
            runCatching { IscServiceManager.service("XDPush").method("registerPush").call(context) as Single<String> }
                .onFailure {
                    XDLogger.w("get push id failed: " + it.message)
                }.getOrNull()
        // No schedulers are applied, so emission runs on whatever thread the returned Single uses.
        // Only a non-empty ID updates the device reference.
        pushIdSingle?.subscribe({
            it?.run {
                if (!this.isNullOrEmpty()) {
                    XDConfigManager.getInstance().updateDeviceReference(this)
                }
            }
        }) {
            // Push ID errors are logged and uploaded only for the CN region type, and uploaded
            // only when the cloud log level is at or below WARN.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.e("get push id error: " + it?.message)
                val cloudLogLevel: Int = D4MUtils.getCloudLogLevel()
                if (cloudLogLevel <= Log.WARN) {
                    CloudLogHelper.putWarnLog(
                        "push_get_id_error",
                        "get push id error.",
                        it?.message
                    )
                }
            }
        }
    }

    private fun uploadCurrentConfigParams() {
        // Disabled by default unless D4MUtils enables it. It also needs a loaded config, otherwise
        // it returns quietly.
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
                    // The flag is read again when the response arrives, so turning it off
                    // mid-request suppresses the toast. A collected activity also suppresses it.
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
