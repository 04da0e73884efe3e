package com.xd.sdk.account.entity

import com.xd.sdk.common.bean.XDAccessToken

/**
 * Answer of a token refresh; token replaces the stored one only when isUpdated is true.
 */
data class RefreshToken(
    val token: XDAccessToken?,
    val isUpdated: Boolean = false,
)
