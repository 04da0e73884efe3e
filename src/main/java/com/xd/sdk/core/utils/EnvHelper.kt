package com.xd.sdk.core.utils

/**
 * Process-wide switches the game sets before initSDK: the config asset's name, the target region,
 * the agreement UI and debug logging.
 */
object EnvHelper {
    private const val DEFAULT_CONFIG_FILE_NAME = "XDConfig.json"

    private var configFileName = DEFAULT_CONFIG_FILE_NAME
    private var targetCountryOrRegion: String? = null
    private var agreementUIEnable = true
    private var logDebuggable = false

    @JvmStatic
    fun getConfigFileName(): String = configFileName

    /** A null or empty name keeps the default "XDConfig.json". */
    @JvmStatic
    fun updateConfigFileName(fileName: String?) {
        configFileName = if (fileName.isNullOrEmpty()) DEFAULT_CONFIG_FILE_NAME else fileName
    }

    @JvmStatic
    fun getTargetCountryOrRegion(): String? = targetCountryOrRegion

    @JvmStatic
    fun setTargetCountryOrRegion(region: String?) {
        targetCountryOrRegion = region
    }

    /** The Korean agreement, with its day and night push choices, is the target region "KR"'s. */
    @JvmStatic
    fun isIsSpecialKRAgreementUI(): Boolean = targetCountryOrRegion == "KR"

    @JvmStatic
    fun isIsAgreementUIEnable(): Boolean = agreementUIEnable

    @JvmStatic
    fun setAgreementUIEnable(enable: Boolean) {
        agreementUIEnable = enable
    }

    /** Nothing in this build switches the SDK to its test servers. */
    @JvmStatic
    fun isReleaseEnv(): Boolean = true

    @JvmStatic
    fun isLogDebuggable(): Boolean = logDebuggable

    @JvmStatic
    fun setLogDebuggable(debuggable: Boolean) {
        logDebuggable = debuggable
    }
}
