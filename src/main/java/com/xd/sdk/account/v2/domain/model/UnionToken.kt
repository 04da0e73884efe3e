package com.xd.sdk.account.v2.domain.model

/**
 * A sign-in credential sent to union login and union bind; type is the LoginEntryType code.
 */
interface UnionToken {
    val type: Int
}
