/*
 * Hosts the sign-in confirmation dialog in its own activity and relays the user's choice to the
 * listener held by TapSignInConfirmManager. Either choice, one-key sign-in with its permissions or
 * cancel, finishes the activity after forwarding.
 */
package com.xd.intl.account.ui

import android.app.Activity
import android.os.Bundle
import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.sdk.account.utils.TapSignInConfirmManager

/**
 * 授权确认 Activity
 */
class TapTapSignInConfirmActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = TapTapSignInConfirmDialogFragment.newInstance(object :
            TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
            override fun onOneKeySignIn(permissions: Array<String>?) {
                // If no listener is registered, the choice is dropped, but the activity still
                // finishes.
                TapSignInConfirmManager.instance.getTapSignInConfirmListener()?.onOneKeySignIn(permissions)
                finish()
            }

            override fun onSignInCancel() {
                TapSignInConfirmManager.instance.getTapSignInConfirmListener()?.onSignInCancel()
                finish()
            }

        })
        // The dialog is shown through the platform fragment manager under a fixed tag.
        if (!dialog.isAdded) dialog.show(fragmentManager, "TapTapSignInConfirmDialogFragment")
    }
}
