package com.xd.sdk.common.utils

import com.xd.intl.common.config.XDGServerConfig
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.SP

/**
 * What the SDK keeps between runs: the last region info, server config and agreement config, the
 * KR push choices and the game's launch and activity times.
 */
object LocalCacheManager {
    private const val SP_NAME = "xd_local_cache"
    private const val KEY_REGION_INFO = "region_info"
    private const val KEY_SERVER_CONFIG = "server_config"
    private const val KEY_SERVER_AGREEMENT_V2 = "server_agreement_config_v2"
    private const val KEY_KR_DAY_PUSH = "kr_day_push_enable"
    private const val KEY_KR_NIGHT_PUSH = "kr_night_push_enable"
    private const val KEY_GAME_LAUNCH_TIME = "game_launch_time"
    private const val KEY_GAME_ACTIVE_TS = "game_business_active_ts"

    private fun sp() = SP.getSP(SP_NAME)

    private fun <T> read(key: String, clazz: Class<T>): T? =
        sp().getString(key, "").takeUnless { it.isNullOrEmpty() }?.let { GsonUtils.json2Obj(it, clazz) }

    private fun write(key: String, value: Any) = sp().putString(key, GsonUtils.obj2Json(value))

    @JvmStatic
    fun getRegionInfoCache(): XDGRegionInfo? = read(KEY_REGION_INFO, XDGRegionInfo::class.java)

    @JvmStatic
    fun saveRegionInfo(regionInfo: XDGRegionInfo) = write(KEY_REGION_INFO, regionInfo)

    @JvmStatic
    fun getServerConfigCache(): XDGServerConfig? = read(KEY_SERVER_CONFIG, XDGServerConfig::class.java)

    @JvmStatic
    fun saveServerConfig(serverConfig: XDGServerConfig) = write(KEY_SERVER_CONFIG, serverConfig)

    @JvmStatic
    fun getServerAgreementConfigV2Cache(): AgreementConfigV2? =
        read(KEY_SERVER_AGREEMENT_V2, AgreementConfigV2::class.java)

    @JvmStatic
    fun saveServerAgreementConfigV2(config: AgreementConfigV2) = write(KEY_SERVER_AGREEMENT_V2, config)

    @JvmStatic
    fun setCurrentKRDayPushServiceEnable(enable: Boolean) = sp().putString(KEY_KR_DAY_PUSH, enable.toString())

    @JvmStatic
    fun setCurrentKRNightPushServiceEnable(enable: Boolean) = sp().putString(KEY_KR_NIGHT_PUSH, enable.toString())

    /** Keeps the first launch time of this process's run; later calls leave it. */
    @JvmStatic
    fun initGameLaunchTimeFirst() {
        if (launchTime == null) {
            launchTime = System.currentTimeMillis().toString()
            sp().putString(KEY_GAME_LAUNCH_TIME, launchTime)
        }
    }

    private var launchTime: String? = null

    @JvmStatic
    fun getGameLaunchTime(): String = sp().getString(KEY_GAME_LAUNCH_TIME, "0") ?: "0"

    @JvmStatic
    fun saveGameBusinessActiveTs(ts: Long) = sp().putString(KEY_GAME_ACTIVE_TS, ts.toString())

    @JvmStatic
    fun getGameBusinessLastActiveTs(): Long = sp().getString(KEY_GAME_ACTIVE_TS, "0")?.toLongOrNull() ?: 0L

    private const val KEY_UPDATE_TOKEN_TIME = "update_third_token_time"

    /** When the third-party tokens were last refreshed; 0 before the first time. */
    @JvmStatic
    fun getLastUpdateTokenTime(): Long = sp().getString(KEY_UPDATE_TOKEN_TIME, "0")?.toLongOrNull() ?: 0L

    @JvmStatic
    fun setUpdateTokenTime(time: Long) = sp().putString(KEY_UPDATE_TOKEN_TIME, time.toString())

    private const val KEY_USER_PAY_TYPE = "user_selected_pay_type"

    /** The CN pay channel the user last paid with, offered first next time. */
    @JvmStatic
    fun saveUserSelectedPayType(payType: String) = sp().putString(KEY_USER_PAY_TYPE, payType)

    @JvmStatic
    fun getLastUserSelectedPayType(): String = sp().getString(KEY_USER_PAY_TYPE, "") ?: ""
}
