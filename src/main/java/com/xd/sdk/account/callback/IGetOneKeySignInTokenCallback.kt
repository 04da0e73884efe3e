package com.xd.sdk.account.callback

/**
 * Answers of the CN one-key phone sign-in service: a token (with the permissions granted), a
 * cancel, or the user's switch to another sign-in way.
 */
interface IGetOneKeySignInTokenCallback {
    fun onTokenResult(token: String?, extras: String?, permissions: Array<out String>?)

    fun onLoginCancel()

    fun onLoginSwitch(switchType: SwitchType)
}
