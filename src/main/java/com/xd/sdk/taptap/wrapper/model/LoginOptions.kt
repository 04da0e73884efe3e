package com.xd.sdk.taptap.wrapper.model

/** Options of one vendor login; switchType is the login type the web login switches to (email, phone). */
data class LoginOptions(
    val isPreApproved: Boolean = false,
    val phoneVerifyToken: String? = null,
    val switchType: String? = null,
    val preferredAuthorization: Boolean = false
) {
    val preferLoginType: String? get() = switchType
}
