package com.xd.sdk.account.v2.domain.model

/**
 * The TapTap access token: its kid as token, its MAC key and the granted scope.
 */
data class TapUnionToken(override val type: Int, val token: String, val macKey: String, val scope: String) : UnionToken
