package com.xd.sdk.payment.data.dto.request

/**
 * Query of the third-party pay page; scheme is the app's return address, region alone is nullable.
 */
data class ThirdPartyUrlParams(
    val cpOrderId: String,
    val ext: String,
    val region: String?,
    val appId: String,
    val language: String,
    val xdSessionId: String,
    val xdVersionName: String,
    val os: String,
    val hasWxApp: String,
    val scheme: String,
    val runType: String
)
