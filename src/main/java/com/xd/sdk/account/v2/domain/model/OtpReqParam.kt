package com.xd.sdk.account.v2.domain.model

/**
 * A request for a one-time code; type names the channel ("SMS", "EMAIL").
 */
interface OtpReqParam {
    val type: String
}
