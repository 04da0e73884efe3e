/*
 * Decides whether the user must see an agreement dialog, shows it, and records the result.
 * checkAgreementSignedStatus fetches the agreement config from the server. If that fails it uses a
 * cached server copy, and after that a built-in default chosen by region. handleAgreementConfig
 * then keeps the config as the session agreement and compares its version with the signed record
 * held in shared preferences; when no record exists, older preference stores are checked once
 * instead. Agreeing stores the push choices and logs the event, and declining calls mExitCallback
 * or ends the process. The signed record is written only when uploadAgreementConfirm succeeds or
 * when old data is migrated.
 */
package com.xd.sdk.common.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.Context
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.common.entities.AgreementConfigV2Wrapper
import com.xd.intl.common.entities.AgreementConfirmParam
import com.xd.intl.common.entities.AgreementConfirmResult
import com.xd.sdk.common.entities.AgreementOptionConfig
import com.xd.sdk.common.entities.SubAgreement
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.intl.common.tracker.aliyun.AgreementLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.ui.AgreementDialogFragmentV2
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.SP
import com.xd.intl.common.utils.graterThan
import kotlin.system.exitProcess
import org.json.JSONException
import org.json.JSONObject

/**
 * Reached only through instance, since the constructor is private, so every caller shares the same
 * curSessionAgreement and mExitCallback.
 */
class AgreementManager private constructor() {
    /**
     * The config used in this session. It is set by handleAgreementConfig and replaced by the
     * dialog's copy when the user agrees, and clear, uploadAgreementConfirm,
     * updateDevicePreferences and getAgreementList all read it. It stays null until
     * checkAgreementSignedStatus has delivered a config.
     */
    private var curSessionAgreement: AgreementConfigV2? = null
    /**
     * Tells function whether to show the dialog and whether to use the first-time texts.
     */
    private fun checkAgreementNeedShow(
        v: AgreementConfigV2, function: (needShow: Boolean, isFromOldNet: Boolean) -> Unit
    ) {
        // With the agreement UI off, nothing is shown and the dialog is never treated as a first
        // showing.
        if (!EnvHelper.isIsAgreementUIEnable()) {
            function(false, false)
            return
        }
        // A config with no region skips the signed-record lookup and goes straight to the
        // old-store check.
        v.agreementRegion?.let { agreementRegion ->
            val userSignedAgreementVersion = getUserSignedAgreementVersion(agreementRegion)
            // A stored record whose JSON lacks agreementVersion gives "" rather than null. That
            // counts as signed-but-empty, so the dialog shows only if graterThan reports the new
            // version above "", and it then uses the first-time texts.
            if (userSignedAgreementVersion != null) {
                val isNewVersionAvailable =
                    v.agreementVersion?.graterThan(userSignedAgreementVersion) ?: false
                function(
                    isNewVersionAvailable,
                    userSignedAgreementVersion.isEmpty()
                )
                return
            }
        }
        // Reached when the region is null, no record is stored, or the record could not be parsed.
        checkAgreementNeedShowOnOldSdk(v, function)
    }

    /**
     * One-time migration from the older preference layout, used only when no new-style record
     * exists for the region.
     */
    private fun checkAgreementNeedShowOnOldSdk(
        v: AgreementConfigV2,
        function: (needShow: Boolean, isFromOldVersion: Boolean) -> Unit
    ) {
        // CN uses one shared file. Other regions use a file named from the region and the current
        // user's id, e.g. privacy_preference_KR_<id>.
        val isRegionCN = XDConfigManager.getInstance().isRegionTypeCN
        val privacyConfig = if (isRegionCN) {
            SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL)
        } else {
            // With no current user, privacyConfig stays null and the user is treated as new,
            // getting the dialog with first-time texts.
            GlobalUserStore.INSTANCE.currentXDUser?.let {
                SP.getSP("${SP_NAME_FOR_OLD_GLOBAL_PROTOCOL}_${v.agreementRegion}_${it.id}")
            }
        }
        // 老的协议逻辑里有保存任意一条用户协议，基本上可以标记用户使用过老版本，且已同意，如果是全新用户的话不会有保存内容
        if (privacyConfig?.getAll()?.isNotEmpty() == true) {
            // The record is saved before the old file is cleared. The next check therefore finds a
            // new-style record, and this branch will not run again.
            saveUserSignedAgreement(v)
            privacyConfig.clear()
            function.invoke(false, false)
        } else {
            // 没有旧版本存储数据，意味着全新
            function.invoke(true, true)
        }
    }

    companion object {
        /**
         * File holding one JSON record per region, keyed KEY_FOR_NEW_AGREEMENT plus the region,
         * e.g. key_for_new_agreement_KR.
         */
        private const val SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config"
        private const val KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_"
        private const val SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference"
        private const val SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config"
        /**
         * Version given to the CN, US and DF built-in defaults. The KR default uses
         * KR_AGREEMENT_VERSION.
         */
        private const val AGREEMENT_VERSION = "1.0.0";
        private const val KR_AGREEMENT_VERSION = "1.0.1";

        /**
         * Option names matched in onAgreed and sent as keys in the upload and logger extras. Only
         * the two push names change stored state.
         */
        private const val SPECIAL_KR_OPTION_AGREEMENT = "agreement"

        private const val SPECIAL_KR_OPTION_PRIVACY = "privacy"

        private const val SPECIAL_KR_OPTION_AGE = "age"
        private const val SPECIAL_KR_OPTION_DAY_PUSH = "dayPush"
        private const val SPECIAL_KR_OPTION_NIGHT_PUSH = "nightPush"
        private const val SPECIAL_US_OPTION_AGE = "age16"
        /**
         * Region given to every built-in default except KR and US, which keep their own codes.
         */
        private const val AGREEMENT_REGION_DF = "DF";
        const val SUB_USER_AGREEMENT = "terms-of-service"
        const val SUB_PRIVACY_POLICY = "privacy-policy"
        const val DEFAULT_USER_AGREEMENT_GLOBAL = "https://protocol.xd.com/sdk-agreement-1.0.0.html"
        const val DEFAULT_PRIVACY_POLICY_GLOBAL = "https://protocol.xd.com/sdk-privacy-1.0.0.html"

        /**
         * Created once on first access, with the lazy initializer guarded by a lock.
         */
        val instance: AgreementManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AgreementManager() }

        /**
         * Region-neutral default that keeps the caller's region. Its option list is empty, so
         * onAgreed and the extras builders produce nothing for it.
         */
        private fun generateGlobalDefaultAgreementConfig(
            context: Context,
            region: String
        ) =
            AgreementConfigV2(
                AGREEMENT_VERSION,
                region,
                Res.getStringValue(context, "xdg_default_agreement_title_first"),
                Res.getStringValue(context, "xdg_default_agreement_summary_first"),
                Res.getStringValue(context, "xdg_default_agreement_prompt_first"),
                Res.getStringValue(context, "xdg_default_agreement_title"),
                Res.getStringValue(context, "xdg_default_agreement_summary"),
                Res.getStringValue(context, "xdg_default_agreement_prompt"),
                Res.getStringValue(context, "xdg_common_accept"),
                Res.getStringValue(context, "xdg_common_decline"),
                null,
                emptyList(),
                listOf(
                    SubAgreement(
                        SUB_USER_AGREEMENT,
                        DEFAULT_USER_AGREEMENT_GLOBAL
                    ),
                    SubAgreement(
                        SUB_PRIVACY_POLICY,
                        DEFAULT_PRIVACY_POLICY_GLOBAL
                    )
                )
            )

        /**
         * CN default with null options and agreements, so getAgreementList returns an empty list
         * for it.
         */
        private fun generateCNDefaultAgreementConfig(context: Context) = AgreementConfigV2(
            AGREEMENT_VERSION,
            AGREEMENT_REGION_DF,
            Res.getStringValue(context, "xdg_default_agreement_title_first_cn"),
            Res.getStringValue(context, "xdg_default_agreement_summary_first_cn"),
            Res.getStringValue(context, "xdg_default_agreement_prompt_first_cn"),
            Res.getStringValue(context, "xdg_default_agreement_title_cn"),
            Res.getStringValue(context, "xdg_default_agreement_summary_cn"),
            Res.getStringValue(context, "xdg_default_agreement_prompt_cn"),
            Res.getStringValue(context, "xdg_common_accept"),
            Res.getStringValue(context, "xdg_common_decline"),
            null,
            null,
            null
        )

        /**
         * KR default: the same title and prompt for both first-time and repeat showings, and no
         * summary. It has three options built with true and the two push options built with false;
         * onAgreed later reads the push options to save the user's choices.
         */
        private fun generateKRDefaultAgreementConfig(context: Context) = AgreementConfigV2(
            KR_AGREEMENT_VERSION,
            "KR",
            Res.getStringValue(context, "xdg_default_agreement_title_kr"),
            null,
            Res.getStringValue(context, "xdg_default_agreement_prompt_kr"),
            Res.getStringValue(context, "xdg_default_agreement_title_kr"),
            null,
            Res.getStringValue(context, "xdg_default_agreement_prompt_kr"),
            Res.getStringValue(context, "xdg_special_kr_agreement_btn_agree"),
            Res.getStringValue(context, "xdg_special_kr_agreement_btn_disagree"),
            Res.getStringValue(context, "xdg_default_agreement_all_options_kr"),
            listOf(
                AgreementOptionConfig(
                    true, Res.getStringValue(
                        context,
                        "xdg_default_agreement_kr_options_user_agreement"
                    ), SPECIAL_KR_OPTION_AGREEMENT
                ),
                AgreementOptionConfig(
                    true, Res.getStringValue(
                        context,
                        "xdg_default_agreement_kr_options_privacy_policy"
                    ), SPECIAL_KR_OPTION_PRIVACY
                ),

                AgreementOptionConfig(
                    true,
                    Res.getStringValue(context, "xdg_default_agreement_kr_options_user_age"),
                    SPECIAL_KR_OPTION_AGE
                ),

                AgreementOptionConfig(
                    false, Res.getStringValue(
                        context, "xdg_default_agreement_kr_options_day_push"
                    ), SPECIAL_KR_OPTION_DAY_PUSH
                ),
                AgreementOptionConfig(
                    false, Res.getStringValue(
                        context, "xdg_default_agreement_kr_options_night_push"
                    ), SPECIAL_KR_OPTION_NIGHT_PUSH
                )
            ),
            listOf(
                SubAgreement(
                    SUB_USER_AGREEMENT,
                    DEFAULT_USER_AGREEMENT_GLOBAL
                ),
                SubAgreement(
                    SUB_PRIVACY_POLICY,
                    DEFAULT_PRIVACY_POLICY_GLOBAL
                )
            )
        )

        /**
         * US default: first-time and repeat texts like the global one, plus a single age option
         * under SPECIAL_US_OPTION_AGE.
         */
        private fun generateUSDefaultAgreementConfig(context: Context) = AgreementConfigV2(
            AGREEMENT_VERSION,
            "US",
            Res.getStringValue(context, "xdg_default_agreement_title_first"),
            Res.getStringValue(context, "xdg_default_agreement_summary_first"),
            Res.getStringValue(context, "xdg_default_agreement_prompt_first"),
            Res.getStringValue(context, "xdg_default_agreement_title"),
            Res.getStringValue(context, "xdg_default_agreement_summary"),
            Res.getStringValue(context, "xdg_default_agreement_prompt"),
            Res.getStringValue(context, "xdg_common_accept"),
            Res.getStringValue(context, "xdg_common_decline"),
            null,
            listOf(
                AgreementOptionConfig(
                    true,
                    Res.getStringValue(LifeUtil.getApp(), "xdg_default_agreement_us_options_title"),
                    SPECIAL_US_OPTION_AGE
                ),
            ),
            listOf(
                SubAgreement(
                    SUB_USER_AGREEMENT,
                    DEFAULT_USER_AGREEMENT_GLOBAL
                ),
                SubAgreement(
                    SUB_PRIVACY_POLICY,
                    DEFAULT_PRIVACY_POLICY_GLOBAL
                )
            )
        )

        /**
         * Chooses which text set the dialog gets. isFirst picks titleFirst, summaryFirst and
         * promptFirst; otherwise title, summary and prompt. Region, buttons, the agree-all text
         * and options pass through unchanged.
         */
        fun generateAgreementConfigWrapper(
            agreementConfigV2: AgreementConfigV2,
            isFirst: Boolean
        ): AgreementConfigV2Wrapper {
            return if (isFirst) {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion,
                    agreementConfigV2.titleFirst,
                    agreementConfigV2.summaryFirst,
                    agreementConfigV2.promptFirst,
                    agreementConfigV2.agree,
                    agreementConfigV2.disagree,
                    agreementConfigV2.agreeAll,
                    agreementConfigV2.options
                )
            } else {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion,
                    agreementConfigV2.title,
                    agreementConfigV2.summary,
                    agreementConfigV2.prompt,
                    agreementConfigV2.agree,
                    agreementConfigV2.disagree,
                    agreementConfigV2.agreeAll,
                    agreementConfigV2.options
                )
            }
        }
    }

    /**
     * Stores the config as the session agreement before the check, so later calls can read it even
     * when no dialog is shown.
     */
    private fun handleAgreementConfig(
        activity: Activity,
        curSessionAgreement: AgreementConfigV2,
        function: () -> Unit,
    ) {
        // 缓存这次会话的使用到的协议
        this.curSessionAgreement = curSessionAgreement
        checkAgreementNeedShow(curSessionAgreement) { needShow, isFirst ->
            if (needShow) {
                // function runs only after the user agrees. If they decline, showAgreementDialog
                // exits instead.
                showAgreementDialog(activity, curSessionAgreement, isFirst) { function.invoke() }
            } else {
                function.invoke()
            }
        }
    }

    /**
     * Acts only for KR with a non-empty option list. Day and night push selections go both to the
     * persistent local cache and to the per-session flags that updateDevicePreferences reads
     * later. Other options and other regions change nothing here.
     */
    private fun onAgreed(v: AgreementConfigV2) {
        v.options?.let {
            if (it.isNotEmpty()) {
                if ("KR" == v.agreementRegion) {
                    for (option in it) {
                        when (option.name) {
                            SPECIAL_KR_OPTION_DAY_PUSH -> {
                                LocalCacheManager.setCurrentKRDayPushServiceEnable(option.isSelected)
                                CurrentSessionDataManager.getInstance()
                                    .setKrOptionalDayPushSelected(option.isSelected)
                            }

                            SPECIAL_KR_OPTION_NIGHT_PUSH -> {
                                LocalCacheManager.setCurrentKRNightPushServiceEnable(option.isSelected)
                                CurrentSessionDataManager.getInstance()
                                    .setKrOptionalNightPushSelected(option.isSelected)

                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the whole config as JSON under its region's key. getUserSignedAgreementVersion reads
     * only its agreementVersion field back. A null config writes nothing.
     */
    private fun saveUserSignedAgreement(v: AgreementConfigV2?) {
        if (v != null) {
            SP.getSP(SP_NAME_FOR_NEW_AGREEMENT)
                .putString(KEY_FOR_NEW_AGREEMENT + v.agreementRegion, GsonUtils.obj2Json(v))
        }
    }

    /**
     * Joins each option as name_enable or name_disable, e.g. dayPush_enable,nightPush_disable.
     * Gives "" for null or empty options.
     */
    private fun generateAgreementLoggerExtras(v: AgreementConfigV2) =
        v.options?.let {
            if (it.isNotEmpty()) {
                it.joinToString(separator = ",") { item ->
                    "${item.name}_${if (item.isSelected) "enable" else "disable"}"
                }
            } else {
                ""
            }
        } ?: ""

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed, and "" when the JSON lacks
     * agreementVersion. Callers treat these two results differently.
     */
    private fun getUserSignedAgreementVersion(region: String): String? {
        val v =
            SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).getString(KEY_FOR_NEW_AGREEMENT + region, "")
        return if (!v.isNullOrEmpty()) {
            try {
                JSONObject(v).optString("agreementVersion")
            } catch (e: JSONException) {
                XDLogger.w("getUserSignedAgreementVersion error: $e")
                null
            }
        } else {
            null
        }

    }

    /**
     * Default used when the server and its cache both fail. CN always gets the CN default.
     * Elsewhere a non-empty target region from EnvHelper is used directly. Otherwise the IP area
     * service is queried; if it errors, the cached region info is used, or a locally derived
     * location if there is no cache. The resulting countryCode then picks the default.
     */
    private fun getDefaultAgreementConfigObs(): Observable<AgreementConfigV2> {
        return if (XDConfigManager.getInstance().isRegionTypeCN) {
            Observable.just(generateCNDefaultAgreementConfig(LifeUtil.getApp()))
        } else {
            // fetch Ip Region Areas 获取地区协议的缓存 LocalCacheManager.getRegionInfoCache()
            EnvHelper.getTargetCountryOrRegion()?.takeIf { it.isNotEmpty() }?.let {
                Observable.just(getDefaultAgreementConfigByRegion(it))
            } ?: Api.getInstance().ipApiService.areaInformation.onErrorResumeNext(Function { t ->
                val regionInfo = LocalCacheManager.getRegionInfoCache()
                XDLogger.i("check area info failed: ${t.message}, try to read cache: ${regionInfo == null}")
                Observable.just(
                    LocalCacheManager.getRegionInfoCache()
                        ?: LocationUtils.getLocalLocationParamWithoutDeviceInfo()
                )
            }).flatMap {
                Observable.just(getDefaultAgreementConfigByRegion(it.countryCode))
            }
        }
    }

    /**
     * Only exact uppercase KR or US keep their own defaults. Any other code, lowercase kr
     * included, becomes DF before the ignore-case checks below.
     */
    private fun getDefaultAgreementConfigByRegion(originRegion: String): AgreementConfigV2 {
        val actualRegion =
            if (originRegion == "KR" || originRegion == "US") originRegion else AGREEMENT_REGION_DF
        XDLogger.i("get default agreement config: $actualRegion")
        return LifeUtil.getApp().run {
            if (actualRegion.equals("KR", true)) {
                generateKRDefaultAgreementConfig(this)
            } else if (actualRegion.equals("US", true)) {
                generateUSDefaultAgreementConfig(this)
            } else {
                generateGlobalDefaultAgreementConfig(this, actualRegion)
            }
        }
    }

    /**
     * Entry point. onAgreedFunc runs once the agreement is settled: at once when the UI is
     * disabled or no dialog is needed, after the user agrees, or on an unexpected error.
     */
    fun checkAgreementSignedStatus(activity: Activity, onAgreedFunc: () -> Unit) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip check")
            onAgreedFunc()
            return
        }
        // 获取协议配置
        Api.getInstance()
            .commonApiService
            .fetchAgreementConfigV2()
            .map {
                // Only a successful fetch is cached. Configs from the cache or the defaults in the
                // error branch are not written back.
                LocalCacheManager.saveServerAgreementConfigV2(it)
                it
            }
            .onErrorResumeNext(Function { e ->
                val serverConfig = LocalCacheManager.getServerAgreementConfigV2Cache()
                XDLogger.i("fetch agreement failed: ${e.message}, try to get cache: ${serverConfig == null}")
                if (serverConfig != null) {
                    Observable.just(serverConfig) // 服务不通的用户不进行协议缓存
                } else {
                    getDefaultAgreementConfigObs()

                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver<AgreementConfigV2>(object :
                OnNetReqResultListener<AgreementConfigV2> {
                // Reached only if even the fallback chain fails. The user is let through without a
                // dialog, and curSessionAgreement is left unchanged.
                override fun onFailure(i: Int, xdgError: XDGError) {
                    XDLogger.w("checkAgreementSignedStatus unexpected error: $xdgError")
                    // 其他未知的异常情况，标记为同意
                    onAgreedFunc.invoke()
                }

                override fun onSuccess(t: AgreementConfigV2) {
                    handleAgreementConfig(activity, t, onAgreedFunc)
                }
            }))

    }

    /**
     * Clears every region's signed record and shows the dialog again with first-time texts. It
     * needs curSessionAgreement to be set first; otherwise showAgreementDialog does nothing and
     * function is not called.
     */
    fun clear(
        activity: Activity,
        function: (() -> Unit)? = null
    ) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip clear")
            function?.invoke()
            return
        }
        SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).clear()
        showAgreementDialog(activity, curSessionAgreement, true) {
            // Device preferences are sent only after the user agrees again, and they use the push
            // flags onAgreed has just stored.
            updateDevicePreferences()
            function?.invoke()
        }
    }

    /**
     * Uploads the user's confirmation for the session agreement, then records it locally as
     * signed. This is where a dialog agreement becomes a stored record, which stops the dialog
     * from reappearing.
     */
    fun uploadAgreementConfirm(userId: String) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip upload")
            return
        }
        val agreement = curSessionAgreement
        if (agreement != null) {
            // 先比较本次使用的版本和签署的版本，如果老版本或未签署需要上传用户的本次确认操作
            val oldAgreementVersion =
                getUserSignedAgreementVersion(agreement.agreementRegion ?: "")
            // A missing or unreadable record is compared as "", so any version graterThan reports
            // above "" is uploaded. Nothing is sent when the session version is null or not newer.
            if (agreement.agreementVersion?.graterThan(oldAgreementVersion ?: "") ?: false) {
                Api.getInstance().commonApiService.uploadAgreementConfirm(
                    AgreementConfirmParam(
                        XDConfigManager.getInstance()
                            .xdClientId,
                        CurrentSessionDataManager.getInstance().guestUniqueID,
                        agreement.agreementRegion,
                        agreement.agreementVersion,
                        userId,
                        getUploadAgreementExtras(agreement)
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetRespObserver<AgreementConfirmResult>(object :
                        OnNetReqResultListener<AgreementConfirmResult> {
                        override fun onFailure(i: Int, xdgError: XDGError) {
                            XDLogger.e("uploadAgreementConfirm error: $i, $xdgError")
                        }

                        override fun onSuccess(t: AgreementConfirmResult) {
                            XDLogger.i("uploadAgreementConfirm success: $t")
                            // Saves the agreement captured when this call started, even if
                            // curSessionAgreement has changed since.
                            saveUserSignedAgreement(agreement)
                        }
                    }))
            }
        }
    }

    /**
     * Maps each option name to its selection, using "" for a null name. Later duplicates overwrite
     * earlier ones. Null options give null.
     */
    private fun getUploadAgreementExtras(v: AgreementConfigV2): Map<String, Any>? =
        v.options?.let {
            return it.associate { config -> Pair(config.name ?: "", config.isSelected) }
        }

    /**
     * Shows the dialog for v and does nothing for a null v. function runs only on agreement;
     * declining never returns to the caller's flow.
     */
    private fun showAgreementDialog(
        activity: Activity,
        v: AgreementConfigV2?,
        isFirst: Boolean,
        function: (() -> Unit)? = null
    ) {
        if (v != null) {
            // Each option is copied, and the wrapper gets this copy's list. Selections read back
            // in onAgreed therefore come from the copy, which becomes the cached session agreement
            // once the user agrees.
            var curSessionAgreement = v.copy(options = v.options?.map {
                it.copy()
            })
            // Read once when the dialog opens, so both log calls use the same id even if the user
            // changes before the answer.
            val userId = GlobalUserStore.INSTANCE.currentXDUser?.id ?: ""
            val region = curSessionAgreement.agreementRegion
            // Numeric code passed to both logger calls, chosen only by region.
            val n = if ("KR" == region) {
                2
            } else if ("US" == region) {
                3
            } else {
                1
            }
            AgreementDialogFragmentV2.newInstance(
                generateAgreementConfigWrapper(curSessionAgreement, isFirst),
            ) { isPass ->
                if (isPass) {
                    // The copy, with the user's selections, replaces the session agreement before
                    // onAgreed reads it.
                    this@AgreementManager.curSessionAgreement = curSessionAgreement
                    onAgreed(curSessionAgreement)
                    AgreementLogger.getInstance().loginAgreePrivacy(
                        n,
                        userId,
                        curSessionAgreement.agreementRegion ?: "",
                        curSessionAgreement.agreementVersion ?: "",
                        generateAgreementLoggerExtras(curSessionAgreement)
                    )
                    function?.invoke()
                } else {
                    // exitProcess runs only when no exit callback is set, since a set callback
                    // returns a non-null result.
                    mExitCallback?.onExit() ?: exitProcess(0)
                }
            }.apply {
                // Uses the platform fragment manager from activity, so activity must still be able
                // to show fragments.
                show(activity.fragmentManager, "AgreementNativeDialogFragment")
            }
            // 记录日志
            AgreementLogger.getInstance()
                .loginAskPrivacy(n, userId, region, v.agreementVersion)
        }
    }

    /**
     * Does nothing without a session agreement. KR sends its day and night flags from the current
     * session data, which hold values only after onAgreed runs in this process. Every other region
     * sends enabled = true.
     */
    fun updateDevicePreferences() {
        curSessionAgreement?.let {
            val agreementConfig: DevicePreferencesConfig =
                if ("KR" == it.agreementRegion) DevicePreferencesConfig(
                    config = DeviceConfig(
                        enabledDaytime = CurrentSessionDataManager.getInstance().isKrOptionalDayPushSelected,
                        enabledNighttime = CurrentSessionDataManager.getInstance().isKrOptionalNightPushSelected,
                    )
                ) else DevicePreferencesConfig(
                    config = DeviceConfig(
                        enabled = true
                    )
                )
            CommonApiManager.updateDevicePreferences(agreementConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    NetworkObserver<Unit>() {
                    override fun onRequestFailure(networkError: NetworkError) {
                        XDLogger.w("updateDevicePreferencesOnAgreed error: ${networkError.detailMsg}")
                    }

                    override fun onRequestSuccess(data: Unit) {
                        XDLogger.i("updateDevicePreferencesOnAgreed success")
                    }
                })
        }
    }

    /**
     * Sub-agreement links of the session config. Empty when there is no session agreement or, as
     * with the CN default, its list is null.
     */
    fun getAgreementList(): List<SubAgreement> = curSessionAgreement?.agreements ?: emptyList()

    /**
     * If set, called when the user declines in place of ending the process.
     */
    var mExitCallback: IExitCallback? = null
}
