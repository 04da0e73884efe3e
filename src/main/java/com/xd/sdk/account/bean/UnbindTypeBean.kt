package com.xd.sdk.account.bean

/**
 * Unbind request: the LoginEntryType code to unbind and the verification secret.
 */
data class UnbindTypeBean(
    val loginType: Int,
    val secret: String?,
)
