package com.xd.sdk.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

/**
 * Phone login: the number with its area code, and the code sent to it as secret.
 */
data class PhoneUnionToken(
    override val type: Int = LoginEntryType.PHONE.type,
    val token: String,
    val areaCode: String,
    val secret: String
) : UnionToken
