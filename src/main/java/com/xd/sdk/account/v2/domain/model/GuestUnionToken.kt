package com.xd.sdk.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

/** A guest sign-in: the token is this device's guest id. */
data class GuestUnionToken(override val type: Int = LoginEntryType.GUEST.type, val token: String) : UnionToken
