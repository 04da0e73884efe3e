package com.xd.sdk.account.entity

import com.google.gson.annotations.SerializedName

/**
 * What a sign-in task got from its provider, in the order the tasks pass it: the login type, the
 * provider's token and secret, then an authorization code, granted scopes and a grant type for the
 * providers that have them ("" when not).
 */
data class SignInToken @JvmOverloads constructor(
    @SerializedName("type") val loginType: Int,
    val token: String?,
    val secret: String?,
    val authorizationCode: String? = "",
    val scope: String? = "",
    val grantType: String? = "",
)
