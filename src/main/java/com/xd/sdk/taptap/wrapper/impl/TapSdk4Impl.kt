/*
 * Adapts the TapTap SDK to the ITapSdkFeature interface by turning wrapper models into SDK options
 * and builders, and SDK callbacks and integer codes back into wrapper result types. init builds
 * the core, compliance and event options from one Config and then starts the tdid lookup. The tdid
 * is kept in a BehaviorSubject that registerTdid either feeds from the GidService callback or ends
 * with an error, so fetchTdid and getCurrentTdid rely on init having run. Callback-based SDK calls
 * are turned into RxJava Singles through emit helpers that skip disposed emitters.
 */
package com.xd.sdk.taptap.wrapper.impl

import android.app.Activity
import android.content.Context

import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.TapTapAntiAddictionWallowResult
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.TapTapEventOptions
import com.taptap.sdk.core.TapTapLanguage
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapFirstPartyLogin
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.share.TapTapShareBuilder
import com.taptap.sdk.share.utils.TapTapShareUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCallback
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.ITapSdkFeature
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Compliance options are added only when both isCn and antiEnable are true, so the array has two
 * entries in that case and one otherwise. The event options are always the last entry.
 */
private fun Config.buildInitOptions(): Array<TapTapSdkBaseOptions> {
    val result = mutableListOf<TapTapSdkBaseOptions>()

    if (isCn && antiEnable) {
        val antiOptions = TapTapComplianceOptions(antiShowSwitchAccount, antiUseAgeRange)
        result.add(antiOptions)
    }
    val dbOptions = TapTapEventOptions.builder()
        .channel(dbGameChannel)
        .enableTapTapEvent(dbEnable)
        .overrideBuiltInParameters(true)
        .autoIAPEventEnabled(false)
        .let {
            it.setOaidCert(oAIDCert)
            // Reflection-based OAID reading is turned off only when themisOAIDKey equals
            // "device_id4"; any other value leaves it on.
            it.disableReflectionOAID(
                themisOAIDKey == "device_id4"
            )
        }
        .let {
            // Properties are applied only when deviceLoginProperties is non-null, and the block
            // returns the builder either way so that build() can still be called on it.
            deviceLoginProperties?.let { props -> it.properties(props) }
            it
        }
    result.add(dbOptions.build())

    return result.toTypedArray()
}

private fun Config.buildTapSdkOptions(): TapTapSdkOptions {
    return TapTapSdkOptions(
        clientId,
        clientToken,
        // region: 0 for CN, 1 for everywhere else
        if (isCn) 0 else 1,
        dbGameVersion,
        enableLog,
        languageWrapper.parse()
    )
}


/**
 * Null title, contents, hashtag ids and group label become empty strings, footerImageUrls is
 * passed through as given, and failUrl is added only when it is neither null nor blank.
 */
private fun ShareOptions.buildShareBuilder(): TapTapShareBuilder {
    return TapTapShareBuilder()
        .addTitle(title ?: "")
        .addContents(contents ?: "")
        .addHashtagIds(hashtagIds ?: "")
        .addGroupLabelId(groupLabelId ?: "")
        .addFooterImageUrls(footerImageUrls)
        .also {
            failUrl.takeIf { url -> !url.isNullOrBlank() }?.let(it::addFailUrl)
        }
}

/**
 * The phone verify token is set only when it is non-blank and the preferred login type only when
 * it is non-null, so the builder defaults stay in place otherwise.
 */
private fun LoginOptions.buildFirstPartyLoginOptions(): TapFirstPartyLoginOptions {
    return  TapFirstPartyLoginOptions.Builder()
        .isPreApproved(isPreApproved)
        .also {
            phoneVerifyToken.takeIf { token ->  !token.isNullOrBlank() }?.let(it::setPhoneVerifyToken)
        }
        .also {
            preferLoginType?.let(it::setPreferLoginType)
        }
        .build()
}

/**
 * The when is exhaustive, so adding a LanguageWrapper constant fails compilation until it is
 * mapped here. Some names differ between the two enums: JP maps to JA, KR to KO, ZH_CN to ZH_HANS
 * and ZH_TW to ZH_HANT.
 */
private fun LanguageWrapper.parse(): TapTapLanguage {
    return when(this) {
        LanguageWrapper.AUTO -> TapTapLanguage.AUTO
        LanguageWrapper.DE -> TapTapLanguage.DE
        LanguageWrapper.EN -> TapTapLanguage.EN
        LanguageWrapper.ES -> TapTapLanguage.ES
        LanguageWrapper.FR -> TapTapLanguage.FR
        LanguageWrapper.ID -> TapTapLanguage.ID
        LanguageWrapper.JP -> TapTapLanguage.JA
        LanguageWrapper.KR -> TapTapLanguage.KO
        LanguageWrapper.PT -> TapTapLanguage.PT
        LanguageWrapper.RU -> TapTapLanguage.RU
        LanguageWrapper.TH -> TapTapLanguage.TH
        LanguageWrapper.TR -> TapTapLanguage.TR
        LanguageWrapper.VI -> TapTapLanguage.VI
        LanguageWrapper.ZH_CN -> TapTapLanguage.ZH_HANS
        LanguageWrapper.ZH_TW -> TapTapLanguage.ZH_HANT
    }
}

/**
 * Runs the builder block on a new JSONObject and returns that object.
 */
private inline fun buildJson(builder: JSONObject.() -> Unit): JSONObject {
    return JSONObject().apply(builder)
}


class TapSdk4Impl : ITapSdkFeature {
    /**
     * A BehaviorSubject replays the latest tdid to each new subscriber. After onError it delivers
     * no further values.
     */
    private val _tdidSubject: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Joins the token scopes with commas, so ["a","b"] becomes "a,b". A null token or null scopes
     * give "".
     */
    private fun AccessToken?.convert(): String = this?.scopes?.joinToString(",") ?: ""

    private fun emitError(
        emitter: SingleEmitter<Boolean>,
        e: Throwable
    ) {
        // Results that arrive after the subscriber has disposed, for example after a timeout, are
        // dropped instead of being emitted.
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }

    private fun emitSuccess(emitter: SingleEmitter<Boolean>) {
        if (!emitter.isDisposed) {
            emitter.onSuccess(true)
        }
    }

    /**
     * Maps the three SDK outcomes onto LoginResult: cancel to Cancel, failure to Error with the
     * SDK exception, and success to Success.
     */
    private fun loginCallback(
        wrapper: LoginCallbackWrapper
    ): TapTapCallback<TapTapAccount> =  object : TapTapCallback<TapTapAccount> {
        override fun onCancel() {
            super.onCancel()
            wrapper.onLoginResult(LoginResult.Cancel)
        }

        override fun onFail(exception: TapTapException) {
            wrapper.onLoginResult(LoginResult.Error(exception))
        }

        override fun onSuccess(result: TapTapAccount) {
            // The success payload carries the token's kid, macKey and comma-joined scope.
            val json = JSONObject().apply {
                put("kid", result.accessToken.kid)
                put("macKey", result.accessToken.macKey)
                put("scope", result.accessToken.convert())
            }
            wrapper.onLoginResult(LoginResult.Success(json))
        }
    }

    /**
     * Ends the subject with an error outside CN, when themisOAIDKey is "be_ignore", or when no
     * GidService is found. After that, fetchTdid fails at once and getCurrentTdid returns null.
     */
    private fun registerTdid(config: Config) {
        if (!config.isCn) {
            _tdidSubject.onError(IllegalArgumentException("tdid is is disabled for non-CN regions"))
            return
        }
        if (config.themisOAIDKey == "be_ignore") {
            _tdidSubject.onError(IllegalArgumentException("tdid is disabled by ignore key"))
            return
        }

        // When getService returns null, the elvis branch reports that the service is missing.
        val service = ServiceManager.getService(GidService::class.java)
        service?.registerTdidCallback(object: GidService.TdidCallback {
            override fun onTdidUpdated(tdid: String) {
                _tdidSubject.onNext(tdid)
            }
        }) ?: _tdidSubject.onError(IllegalArgumentException("tdid service is null"))
    }

    override fun init(
        activity: Activity,
        config: Config
    ) {
        // registerTdid runs after TapTapSdk.init, so the service lookup happens only after the SDK
        // has been given its options.
        TapTapSdk.init(activity, config.buildTapSdkOptions(), *config.buildInitOptions())
        registerTdid(config)
    }


    override fun setupLanguage(language: LanguageWrapper) {
        TapTapSdk.setPreferredLanguage(language.parse())
    }

    override fun isWebLogin(activity: Activity): Boolean {
        // Returns true only when the first-party login type is WEB.
        return TapTapFirstPartyLogin.getLoginType(activity) == LoginTypes.WEB
    }

    override fun isTapTapInstalled(activity: Activity): Boolean {
        return TapTapShareUtil.checkTapTapInstall(activity)
    }

    override fun clearWebAuthCookie(context: Context) {
        // The context is not used; the current TapTap account is logged out.
        TapTapLogin.logout()
    }

    override fun isTokenActive(): Boolean {
        val account = TapTapLogin.getCurrentTapAccount()
        // Only checks whether a current account exists.
        return account != null
    }


    override fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callbackWrapper: LoginCallbackWrapper
    ) {
        val firstPartyLoginOptions = options.buildFirstPartyLoginOptions()
        TapTapFirstPartyLogin.login(
            permissions,
            activity,
            firstPartyLoginOptions,
            loginCallback(callbackWrapper)
        )
    }

    override fun logout() {
        TapTapLogin.logout()
        // Also clears the event user, so later events are not tied to the previous user id.
        TapTapEvent.clearUser()
    }

    override fun share(activity: Activity, options: ShareOptions): ShareResultCode {
        val builder = options.buildShareBuilder()
        // Maps the integer share result: 0 is Success, -2 is Unsupported, -1 is NotInstalled, and
        // any other value, for example -3, is Unknown.
        return when (builder.build().share(activity)) {
            0 -> {
                ShareResultCode.Success
            }
            -2 -> {
                ShareResultCode.Unsupported
            }
            -1 -> {
                ShareResultCode.NotInstalled
            }
            else -> {
                ShareResultCode.Unknown
            }
        }
    }

    /**
     * 防沉迷
     */

    private fun Int.toAntiAddictionCode(): AntiAddictionCode {
        // Each variant keeps the raw code, and any unlisted value, for example 42, becomes
        // Unknown(42).
        return when(this) {
            1000 -> AntiAddictionCode.Exited(this)
            1001 -> AntiAddictionCode.SwitchAccount(this)
            500 -> AntiAddictionCode.LoginSuccess(this)
            1030 -> AntiAddictionCode.PeriodRestrict(this)
            1050 -> AntiAddictionCode.DurationLimit(this)
            1200 -> AntiAddictionCode.InvalidClientOrNetworkError(this)
            9002 -> AntiAddictionCode.RealNameStop(this)
            1100 -> AntiAddictionCode.AgeLimit(this)
            else -> AntiAddictionCode.Unknown(this)
        }
    }

    override fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean>  {
        // The Single never emits false. A true status succeeds with true, a false status fails
        // with the result description, a cancel fails with "onCancel", and a failure passes on the
        // SDK exception.
        return Single.create { emitter ->
            TapTapCompliance.checkPaymentLimit(activity, amount, object : TapTapCallback<CheckPaymentResult> {
                override fun onSuccess(result: CheckPaymentResult) {
                    if (result.status) {
                        emitSuccess(emitter)
                    } else {
                        emitError(emitter, TapTapException(result.description))
                    }
                }

                override fun onCancel() {
                    super.onCancel()
                    emitError(emitter, TapTapException("onCancel"))
                }

                override fun onFail(exception: TapTapException) {
                    emitError(emitter, exception)
                }

            })
        }
    }


    override fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onCallback(
                code: Int,
                message: String,
                wallowResult: TapTapAntiAddictionWallowResult?
            ) {
                // When wallowResult is null, roleId, popUpWindow and hoverMessage are put into the
                // map as null, and only message is set.
                callback.onCallback(
                    code.toAntiAddictionCode(),
                    mapOf(
                        "message" to message,
                        "roleId" to wallowResult?.roleId,
                        "popUpWindow" to wallowResult?.popUpWindow,
                        "hoverMessage" to wallowResult?.hoverMessage,
                    )
                )
            }

            // AntiAddictionCallback has no tick, protect or pay-limit members: nothing to forward.
            override fun onTick() {
            }

            // Always answers false to the protect-function request.
            override fun onProtectFunction(showTop: Boolean, web: Boolean): Boolean {
                return false
            }

            // Always reports pay-limit support as true.
            override fun supportPayLimit(): Boolean {
                return true
            }

        })
    }

    override fun startAntiAddiction(
        activity: Activity,
        userId: String,
        onResult: (Result<Boolean>) -> Unit
    ) {
        TapTapCompliance.startup(activity, userId)
    }

    override fun exitAntiAddiction() {
        TapTapCompliance.exit()
    }

    /**
     * TapDB
     */

    override fun trackEvent(
        eventName: String,
        extra: JSONObject?
    ) {
        // extra is passed through unchanged and may be null.
        TapTapEvent.logEvent(eventName, extra)
    }

    override fun trackUserId(userId: String, async: JSONObject?) {
        TapTapEvent.setUserId(userId, async)
    }

    /**
     * firstOrError takes the tdid that is already held, or else the next one to arrive. It fails
     * with a TimeoutException when no tdid arrives within timeoutMillis, and fails at once when
     * the subject has already ended with an error.
     */
    override fun fetchTdid(timeoutMillis: Long): Single<String> {
        return _tdidSubject
            .firstOrError()
            .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
    }

    override fun getTapDBDeviceId(context: Context): String {
        return TapTapEvent.getDeviceId()
    }

    override fun trackRole(
        roleId: String,
        roleName: String,
        roleLevel: Int,
        serverId: String
    ) {
        // userInitialize is called before userUpdate, with first_server set from serverId, and the
        // update then sets current_server, user_name and level.
        val initialProperties = JSONObject().apply {
            put("first_server", serverId)
        }

        TapTapEvent.userInitialize(initialProperties)

        val updateProperties = JSONObject().apply {
            put("current_server", serverId)
            put("user_name", roleName)
            put("level", roleLevel)
        }
        TapTapEvent.userUpdate(updateProperties)
    }

    override fun getCurrentTdid(): String? {
        // Returns null until the first tdid arrives, and also after the subject has ended with an
        // error.
        return _tdidSubject.value
    }


}
