package com.xd.sdk.common.bean

/** The signed-in user as the server describes it. */
class XDGUser(
    val id: String = "",
    val name: String = "",
    val nickName: String = "",
    val avatar: String = "",
) {
    var accessToken: XDAccessToken? = null

    /** The names of the login types bound to this account, lower case. */
    var boundAccounts: MutableList<String>? = null

    private var loginType: Int = 0
    private var loginTypeName: String = ""

    /** The LoginEntryType name of the way the user signed in. */
    val loginTypeEntryName: String get() = loginTypeName

    fun getLoginType(): Int = loginType

    fun setLoginType(type: Int) {
        loginType = type
    }

    fun setLoginTypeEntryName(name: String) {
        loginTypeName = name
    }
}
