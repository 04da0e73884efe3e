/*
 * UnionToken for Apple with token and code; type defaults to LoginEntryType.APPLE.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class AppleUnionToken(override val type: Int = LoginEntryType.APPLE.type, val token: String?, val code: String?) :
    UnionToken
