/*
 * Adapts the wrapper's ITapSdkFeature interface onto TapSDK 3 for login, sharing, TapDB tracking
 * and device id lookup. init starts TapBootstrap and then Themis. In CN regions Themis reports a
 * tdid, which is pushed into a shared BehaviorSubject and then used to initialise TapDB. Outside
 * CN the subject is failed at once and TapDB starts without a tdid. login registers the callbacks
 * before it starts the Tap flow, and every login outcome removes them again through releaseLogin.
 */
package com.xd.sdk.taptap.wrapper.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.tapsdk.bootstrap.TapBootstrap
import com.tapsdk.bootstrap.account.TDSUser
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.RegionType
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.taptap.sdk.themis.lite.ThemisLite
import com.taptap.sdk.themis.lite.ThemisLiteCallback
import com.taptapshare.TapTapShareBuilder
import com.taptapshare.TapTapShareUtil
import com.tds.common.entities.TapConfig
import com.tds.common.localize.LocalizeManager
import com.tds.common.localize.TapLanguage
import com.tds.common.utils.TapGameUtil
import com.tds.tapdb.sdk.TapDB
import com.xd.sdk.taptap.wrapper.AntiAddictionCallback
import com.xd.sdk.taptap.wrapper.ITapSdkFeature
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import java.util.Vector
import java.util.concurrent.TimeUnit

/**
 * TapSDK 3 的实现。
 */
internal class TapSdk3Impl : ITapSdkFeature {
    /**
     * Holds the tdid for all readers. A BehaviorSubject replays its last value to late
     * subscribers. Once onError is called, it is terminated and later onNext calls are ignored.
     */
    private val _tdidSubject: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Returns null before Themis has reported a tdid, and also after the subject has been failed.
     */
    override fun getCurrentTdid(): String? = _tdidSubject.value

    /**
     * If a tdid is already cached, it is emitted at once. If the subject was failed, the Single
     * fails with that error. Otherwise it fails with a TimeoutException, for example after 3000 ms
     * when timeoutMillis is 3000.
     */
    override fun fetchTdid(timeoutMillis: Long): Single<String> =
        _tdidSubject.firstOrError().timeout(timeoutMillis, TimeUnit.MILLISECONDS)

    /**
     * Bootstrap is started before Themis because the Themis path may go on to initialise TapDB.
     */
    override fun init(activity: Activity, config: Config) {
        initTapBootstrap(activity, buildTapConfig(activity, config))
        initThemis(activity, config)
    }

    override fun checkPaymentLimit(activity: Activity, limit: Int): Single<Boolean> {
        return Single.just(true)
    }

    override fun clearWebAuthCookie(context: Context) {
        // Any exception thrown while clearing cookies is swallowed, so this call never throws.
        runCatching { clearTapWebCookies(context) }
    }

    override fun setupLanguage(language: LanguageWrapper) {
        LocalizeManager.changeGameSelectedLanguage(language.parse())
    }

    override fun getTapDBDeviceId(context: Context): String? = TapDB.getDeviceId(context)

    override fun trackUserId(userId: String, properties: JSONObject?) {
        TapDB.setUser(userId, properties)
    }

    /**
     * Web login is used exactly when the TapTap app is not installed on the device.
     */
    override fun isWebLogin(activity: Activity): Boolean =
        !TapGameUtil.isTapTapInstalled(activity)

    override fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callbackWrapper: LoginCallbackWrapper
    ) {
        // The pre-approved flag stays set only for this login attempt; releaseLogin resets it to
        // false.
        LoginManager.getInstance().setPreApproved(options.isPreApproved)
        // The callback must be registered before startTapLogin, so that the result reaches
        // callbackWrapper.
        TapLoginHelper.registerLoginCallback(loginCallback(callbackWrapper))
        registerPhoneLoginIfNeeded(options)
        TapLoginHelper.startTapLogin(activity, *permissions)
    }

    override fun isTapTapInstalled(activity: Activity): Boolean =
        TapTapShareUtil.checkTapTapInstall(activity)

    override fun share(activity: Activity, options: ShareOptions): ShareResultCode {
        val builder = buildShareBuilder(options)
        // Maps the share result codes: 0 to Success, -1 to NotInstalled, -2 to Unsupported. Any
        // other code, such as -3, becomes Unknown.
        return when (builder.build().share(activity)) {
            0 -> ShareResultCode.Success
            -1 -> ShareResultCode.NotInstalled
            -2 -> ShareResultCode.Unsupported
            else -> ShareResultCode.Unknown
        }
    }

    override fun isTokenActive(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        // A null token, a null access_token or an empty access_token string all give false.
        return accessToken?.access_token?.isNotEmpty() == true
    }

    override fun startAntiAddiction(
        activity: Activity,
        userId: String,
        onResult: (Result<Boolean>) -> Unit
    ) {
        // 直接返回 true（不阻断）
        onResult(Result.success(true))
    }

    override fun exitAntiAddiction() {
        // no-op
    }

    override fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
        // no-op
    }

    override fun trackEvent(eventName: String, eventProperties: JSONObject?) {
        TapDB.trackEvent(eventName, eventProperties)
    }

    override fun trackRole(roleId: String, roleName: String, level: Int, serverId: String) {
        // roleId is not passed on to TapDB. Only the server, the name and the level are recorded.
        TapDB.setServer(serverId)
        TapDB.setName(roleName)
        TapDB.setLevel(level)
    }

    override fun logout() {
        // A NoClassDefFoundError, raised when the TapBootstrap user classes are absent from the
        // classpath, is silenced. Any other failure is logged and swallowed.
        runCatching { TDSUser.logOut() }.onFailure { e ->
            if (e !is NoClassDefFoundError) {
                Log.e("XDLogger", "TapSdkImpl logout failed", e)
            }
        }
    }

    /**
     * A `when` expression over the enum must be exhaustive, so a new LanguageWrapper constant will
     * not compile until it gets a branch here.
     */
    private fun LanguageWrapper.parse(): TapLanguage = when (this) {
        LanguageWrapper.AUTO -> TapLanguage.AUTO
        LanguageWrapper.EN -> TapLanguage.EN
        LanguageWrapper.ZH_CN -> TapLanguage.ZH_HANS
        LanguageWrapper.ZH_TW -> TapLanguage.ZH_HANT
        LanguageWrapper.JP -> TapLanguage.JA
        LanguageWrapper.KR -> TapLanguage.KO
        LanguageWrapper.DE -> TapLanguage.DE
        LanguageWrapper.FR -> TapLanguage.FR
        LanguageWrapper.ES -> TapLanguage.ES
        LanguageWrapper.PT -> TapLanguage.PT
        LanguageWrapper.RU -> TapLanguage.RU
        LanguageWrapper.TR -> TapLanguage.TR
        LanguageWrapper.ID -> TapLanguage.ID
        LanguageWrapper.TH -> TapLanguage.TH
        LanguageWrapper.VI -> TapLanguage.VI
    }

    /**
     * Joins the scopes with commas, so the set {a, b} becomes "a,b". A null token or a null
     * scopeSet gives "".
     */
    private fun AccessToken?.convert(): String {
        return this?.scopeSet?.joinToString(",") ?: ""
    }

    private fun buildTapConfig(
        activity: Activity,
        config: Config
    ): TapConfig = TapConfig.Builder()
            .withAppContext(activity) // 设置上下文
            .withRegionType(if (config.isCn) 0 else 1) // 设置地区
            .withClientId(config.clientId) // 设置 clientId
            .withClientToken(config.clientToken) // 设置 clientToken
            .withServerUrl(config.serverUrl)
            .build()

    private fun initTapBootstrap(
        activity: Activity,
        config: TapConfig
    ) {
        runCatching {
            TapBootstrap.init(activity, config)
        }.onFailure { e ->
            if (e !is NoClassDefFoundError) {
                Log.e("XDLogger", "TapSdkImpl init failed", e)
            }
        }
    }

    private fun initThemis(
        activity: Activity,
        config: Config
    ) {
        // Outside CN, Themis is skipped. fetchTdid fails at once, and TapDB is initialised with
        // the unmodified deviceLoginProperties.
        if (!config.isCn) {
            _tdidSubject.onError(IllegalArgumentException("tdid is is disabled for non-CN regions"))
            handleNonCnInit(activity, config)
            return
        }
        // After this error, the onNext call in handleTdid does nothing. buildTapDbProperties also
        // leaves the tdid out for this same key.
        if (config.themisOAIDKey == "be_ignore") {
            // Themis still runs so that TapDB is initialised; the tdid is left out of its properties.
            _tdidSubject.onError(IllegalArgumentException("tdid is disabled by ignore key"))
        }
        // Themis reports its result asynchronously through themisCallback, which leads into
        // handleTdid.
        ThemisLite.InitThemis_v3(
            config.xdClientId,
            themisCallback(activity, config),
            "",
            config.tdidTimeout
        )
    }

    private fun handleNonCnInit(
        activity: Activity,
        config: Config
    ) {
        if (config.dbEnable) {
            initTapDb(activity, config, config.deviceLoginProperties)
        }
    }

    private fun handleTdid(
        activity: Activity,
        config: Config,
        tdid: String
    ) {
        // Emitting the tdid completes any pending fetchTdid calls. An empty string, which comes
        // from a null tdid, is emitted as well.
        this._tdidSubject.onNext(tdid)
        // init tap db - in CN
        if (config.dbEnable) {
            initTapDb(activity, config, buildTapDbProperties(config, tdid))
        }
    }

    private fun initTapDb(
        activity: Activity,
        config: Config,
        properties: JSONObject?
    ) {
        TapDB.init(
            activity,
            config.clientId,
            config.dbGameChannel,
            config.dbGameVersion,
            config.isCn,
            properties
        )
    }

    private fun themisCallback(
        activity: Activity,
        config: Config
    ): ThemisLiteCallback {
        return object : ThemisLiteCallback {
            override fun tdidCallback(tdid: String?) {
                // A null tdid is converted to "" so that handleTdid always receives a non-null
                // value.
                handleTdid(activity, config, tdid ?: "")
            }

            override fun gidDataCallback(gid: String?) {
            }
        }
    }

    private fun buildTapDbProperties(config: Config, tdid: String): JSONObject {
        // A new JSONObject is parsed from the string form of deviceLoginProperties, so the puts
        // below leave the config's own value untouched.
        val properties = config.deviceLoginProperties
            ?.let { JSONObject(it.toString()) }
            ?: JSONObject()
        // Example: with the key "custom" and the tdid "abc", the result is {"custom":"abc"}. With
        // the key "device_id4", the tdid goes to TapDB.setCustomOAID instead and the properties
        // are left unchanged. An empty tdid adds nothing.
        if (tdid.isNotEmpty() && config.themisOAIDKey != "be_ignore") {
            when (config.themisOAIDKey) {
                "device_id4" ->
                    TapDB.setCustomOAID(tdid)
                else -> properties.put(config.themisOAIDKey, tdid)
            }
        }
        return properties
    }

    // 分享
    private fun buildShareBuilder(info: ShareOptions): TapTapShareBuilder {
        return TapTapShareBuilder()
            .addTitle(info.title ?: "")
            .addContents(info.contents ?: "")
            .addHashtagIds(info.hashtagIds ?: "")
            .addGroupLabelId(info.groupLabelId ?: "")
            .apply {
                // Footer image URLs are added only when they are non-null. The fail URL is added
                // only when it is non-blank. The text fields above fall back to "".
                info.footerImageUrls?.let(this::addFooterImageUrls)
                info.failUrl?.takeIf { s -> s.isNotBlank() }?.let(this::addFailUrl)
            }
    }

    // 登录
    private fun loginCallback(callbackWrapper: LoginCallbackWrapper): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken?) {
                // releaseLogin runs before the wrapper is notified in each of the three outcomes.
                // A new login started from inside the wrapper's callback therefore does not have
                // its fresh registrations removed.
                releaseLogin()
                callbackWrapper.onLoginResult(
                    LoginResult.Success(
                        JSONObject().apply {
                            put("kid", token?.kid ?: "")
                            put("macKey", token?.mac_key ?: "")
                            // convert is an extension on a nullable receiver, so a null token
                            // gives "" here and does not throw.
                            put("scope", token.convert())
                        }
                    )
                )
            }

            override fun onLoginCancel() {
                releaseLogin()
                callbackWrapper.onLoginResult(LoginResult.Cancel)
            }

            override fun onLoginError(error: AccountGlobalError?) {
                releaseLogin()
                // A null error from the SDK is replaced by an IllegalStateException, so
                // LoginResult.Error always carries a non-null cause.
                callbackWrapper.onLoginResult(
                    LoginResult.Error(
                        error ?: IllegalStateException("Unknown error during Tap login")
                    )
                )
            }

        }
    }

    /**
     * Undoes everything login() sets up, namely the result callback, the phone-login callback and
     * the pre-approved flag, so the next attempt starts from a clean state.
     */
    private fun releaseLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    private inline fun buildJson(apply: JSONObject.() -> Unit): JSONObject {
        return JSONObject().apply(apply)
    }

    private fun registerPhoneLoginIfNeeded(options: LoginOptions) {
        // The phone callback is registered only when phoneVerifyToken or preferLoginType is
        // non-empty. When the manager supplies scopes, the callback continues the web login with
        // both options and those scopes.
        if (!options.phoneVerifyToken.isNullOrEmpty() || !options.preferLoginType.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance()
                .registerClientLoginCallback2 { scopes ->
                    val cb = TapPhoneLoginManager.getInstance().phoneLoginCallback2
                    cb?.continueWebLogin(
                        options.phoneVerifyToken,
                        options.preferLoginType,
                        *scopes
                    )
                }
        }
    }
    private fun clearTapWebCookies(context: Context) {
        // Only the cookie names stored for the CN authorize URL are blanked individually.
        val url = RegionType.CN.authorizeUrl()
        val cookieMng = CookieManager.getInstance()
        val cookieSyncMng = CookieSyncManager.createInstance(context.applicationContext)
        val allCookies = cookieMng.getCookie(url) ?: ""
        val parts = allCookies.split(";")
        // A cookie string such as "a=1; b=2" yields the names "a" and "b". Each name is then set
        // to an empty value, as in "a=".
        val cookies = parts.mapTo(Vector(parts.size)) { it.trim().substringBefore("=") }
        cookies.forEach { cookie -> cookieMng.setCookie(url, "$cookie=") }
        // After the per-name overwrite, all cookies are removed asynchronously. The callback logs
        // whether the removal succeeded.
        cookieMng.removeAllCookies {
            Log.i("XDLogger", "TapOneKeySignInHelper clearTapWebAuthCookie: remove all cookies success: $it")
        }
        // Flushes the cookie changes to persistent storage.
        cookieSyncMng.sync()
    }

}
