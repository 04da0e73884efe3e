package com.xd.sdk.account.callback

/**
 * The sign-in way the user switches to from the one-key page; type is the login type the web
 * login then opens.
 */
sealed class SwitchType(val type: String) {
    object Switch2Email : SwitchType("email")

    object Switch2Phone : SwitchType("phone")
}
