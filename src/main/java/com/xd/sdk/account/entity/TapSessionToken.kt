package com.xd.sdk.account.entity

/**
 * Answer of the session-token request: the token the TapTap side signs its user in with.
 */
class TapSessionToken(@JvmField val sessionToken: String? = null)
