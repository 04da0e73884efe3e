/*
 * Keeps one shared slot for the sign-in confirm listener. Registering a listener replaces any
 * earlier one, and removing it sets the slot to null. The getter returns whichever listener is
 * current, or null.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment

class TapSignInConfirmManager {

    companion object {
        /**
         * Created lazily once, with synchronized initialization.
         */
        val instance: TapSignInConfirmManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { TapSignInConfirmManager() }
    }

    private var tapSignInConfirmListener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener? = null

    fun registerSignInConfirmListener(listener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener) {
        this.tapSignInConfirmListener = listener
    }

    fun removeSignInConfirmListener() {
        this.tapSignInConfirmListener = null
    }

    fun getTapSignInConfirmListener(): TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener? {
        return this.tapSignInConfirmListener
    }
}
