package com.xd.sdk.common.bean

/** The signed-in user as the server describes it. */
class XDGUser(
    val id: String = "",
    val name: String = "",
    val nickName: String = "",
    val avatar: String = "",
) {
    /** Lowercase names of the login types bound to this account ("taptap"). */
    var boundAccounts: MutableList<String>? = null
}
