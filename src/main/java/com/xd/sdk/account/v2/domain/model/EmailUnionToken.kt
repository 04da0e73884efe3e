/*
 * UnionToken for email with token and secret; type defaults to LoginEntryType.EMAIL.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class EmailUnionToken(override val type: Int = LoginEntryType.EMAIL.type, val token: String?, val secret: String?) :
    UnionToken
