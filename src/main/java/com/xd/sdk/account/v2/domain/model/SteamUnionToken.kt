package com.xd.sdk.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

/**
 * The Steam credential from the web sign-in: its token and the grant type the callback named.
 */
data class SteamUnionToken(override val type: Int = LoginEntryType.STEAM.type, val token: String, val grantType: String?) :
    UnionToken
