package com.xd.sdk.common.bean

/**
 * The user's MAC access token: kid identifies it and macKey signs each request (SignHelper).
 */
class XDAccessToken(
    val kid: String = "",
    val macKey: String = "",
    val tokenType: String = "mac",
    val macAlgorithm: String = "hmac-sha-1",
)
