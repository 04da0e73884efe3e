package com.xd.sdk.taptap.wrapper.model

import org.json.JSONObject

/** Settings of the vendor SDK, built by the SDK core from its config and handed to TapSDKWrapper.init. */
data class Config(
    val isCn: Boolean,
    val clientId: String,
    val clientToken: String,
    val serverUrl: String,
    val xdClientId: String,
    val languageWrapper: LanguageWrapper,
    val enableLog: Boolean,
    val themisOAIDKey: String,
    val tdidTimeout: Long,
    val oAIDCert: String?,
    val dbEnable: Boolean,
    val dbGameChannel: String,
    val dbGameVersion: String,
    val deviceLoginProperties: JSONObject?,
    val antiEnable: Boolean,
    val antiShowSwitchAccount: Boolean,
    val antiUseAgeRange: Boolean
)
