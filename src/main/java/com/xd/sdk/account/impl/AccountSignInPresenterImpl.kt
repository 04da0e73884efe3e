package com.xd.sdk.account.impl

import android.app.Activity
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.entity.LoginEntriesConfig
import com.xd.sdk.common.bean.XDGUser

/**
 * The sign-in dialog's presenter: it shows the config's entries and signs in with the one
 * chosen through XDAccountCore; one sign-in runs at a time.
 */
class AccountSignInPresenterImpl(
    private val activity: Activity?,
    private val callback: Callback<XDGUser>,
) : AccountContract.AccountSignInPresenter {

    private var mView: AccountContract.AccountSignInView? = null
    private var isLoggingIn = false

    override fun attachView(view: AccountContract.AccountSignInView) {
        mView = view
    }

    override fun unAttachView() {
        mView = null
    }

    /** DEFAULT (resume) is no button, and each type shows once. */
    override fun filterLoginEntries(config: LoginEntriesConfig) {
        mView?.showSignIn(config.loginEntries.filter { it != LoginEntryType.DEFAULT }.distinct().toMutableList())
    }

    override fun login(type: LoginEntryType) {
        val activity = activity ?: return
        if (isLoggingIn) return
        isLoggingIn = true
        XDAccountCore.getInstance().loginByType(activity, type) { user, error ->
            resetLoginStatus()
            if (user != null) mView?.dismissSignIn() else mView?.showToast(error?.message)
            callback.onCallback(user, error)
        }
    }

    override fun resetLoginStatus() {
        isLoggingIn = false
    }
}
