package com.xd.sdk.account.bean

import com.xd.intl.common.entities.LoginEntryType

/**
 * One login type of the user center's bind list: whether the user has bound it, and whether the
 * server config lets it be bound or unbound.
 */
data class AccountBindBean(
    val loginType: LoginEntryType,
    var isBound: Boolean,
    val canBind: Boolean,
    val canUnbind: Boolean,
)
