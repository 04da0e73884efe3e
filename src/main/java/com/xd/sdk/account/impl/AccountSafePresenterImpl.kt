/*
 * Drives the user center. load shows the stored user at once, then fetches the server's user info,
 * copies its bound accounts into the stored user and turns the config's bind entries into rows. A
 * row action goes through handlerBindAccount, which binds through XDAccountCore or unbinds through
 * AccountApiManager. Both update the same AccountBindBean and ask the view to redraw just that
 * row. Request subscriptions go into one CompositeDisposable that unAttachView clears, and the
 * view reference is nulled there, so later results reach no view.
 */
package com.xd.sdk.account.impl

import android.app.Activity
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.bean.AccountBindBean
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * The user center's presenter: the signed-in account, and the login types of the server config's
 * bind entries, each marked bound when the server's user info lists it.
 */
class AccountSafePresenterImpl(private val activity: Activity) : AccountContract.AccountSafePresenter {

    /**
     * Null before attachView and after unAttachView. Every use goes through ?., so results that
     * arrive late are dropped.
     */
    private var mView: AccountContract.AccountSafeView? = null
    /**
     * clear in unAttachView cancels pending requests but leaves the container usable if a view
     * attaches again.
     */
    private val disposable = CompositeDisposable()

    override fun attachView(view: AccountContract.AccountSafeView) {
        mView = view
    }

    override fun unAttachView() {
        mView = null
        disposable.clear()
    }

    override fun load() {
        // Without a signed-in user the view is told to leave and nothing is fetched. The ?: Unit
        // covers a missing view, so load returns either way.
        val user = GlobalUserStore.INSTANCE.currentXDUser ?: return mView?.returnSignIn() ?: Unit
        mView?.showCurrentAccountInfo(user)
        // Runs on an IO thread and is observed on the main thread so the view can be touched.
        AccountApiManager.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                }

                override fun onRequestSuccess(data: XDGUser) {
                    // The stored user keeps its sign-in (token, login type) and takes the server's bound accounts.
                    val current = GlobalUserStore.INSTANCE.currentXDUser ?: data
                    // Only boundAccounts is copied, so the stored sign-in stays. If no user is
                    // stored any more, the server's user is saved whole.
                    current.boundAccounts = data.boundAccounts
                    GlobalUserStore.INSTANCE.saveXDUser(current)
                    mView?.showBindAccount(bindList(current))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    mView?.showError(networkError.errorMsg)
                }
            })
    }

    /**
     * Keeps the config's order. canBind and canUnBind count as allowed only when they equal 1. For
     * example, boundAccounts ["Google"] marks a type whose name is "google" as bound.
     */
    private fun bindList(user: XDGUser): List<AccountBindBean> {
        // Lowercased with Locale.US so matching ignores case without depending on the device
        // locale.
        val bound = user.boundAccounts.orEmpty().map { it.lowercase(Locale.US) }
        // Entry names that name no login type are left out.
        return XDConfigManager.getInstance().xdConfig?.bindEntriesConfig.orEmpty()
            .map { LoginEntryType.getLoginEntryTypeByName(it.entryName) to it }
            .filter { it.first != LoginEntryType.DEFAULT }
            .map { (type, entry) ->
                AccountBindBean(type, type.getName().lowercase(Locale.US) in bound, entry.canBind == 1, entry.canUnBind == 1)
            }
    }

    /** Binds an unbound type, unbinds a bound one (the view has had the user confirm it). */
    override fun handlerBindAccount(accountBind: AccountBindBean) {
        // Chosen by the bean's current isBound, which bind and unbind flip on success, so the next
        // tap does the opposite action.
        if (accountBind.isBound) unbind(accountBind) else bind(accountBind)
    }

    private fun bind(bean: AccountBindBean) {
        // On success the bean is changed in place and its row redrawn. On failure isBound stays as
        // it was and only an error shows.
        XDAccountCore.getInstance().bindByType(activity, bean.loginType, XDGBindResultCallback { success, error ->
            if (success) {
                bean.isBound = true
                mView?.updateBindAccountStatus(bean)
            } else {
                mView?.showError(error?.message)
            }
        })
    }

    private fun unbind(bean: AccountBindBean) {
        // The request carries only the type's code, with no secret.
        AccountApiManager.unbind(UnbindTypeBean(bean.loginType.type, null))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                }

                override fun onRequestSuccess(data: BindStatusBean) {
                    // A reply with status false counts as failure, and the bean and the stored
                    // user stay unchanged.
                    if (!data.isStatus) {
                        mView?.showError(Res.getStringValue(activity, "xd_acc_unbind_failed"))
                        return
                    }
                    bean.isBound = false
                    GlobalUserStore.INSTANCE.currentXDUser?.let { user ->
                        user.boundAccounts?.removeAll { it.equals(bean.loginType.getName(), true) }
                        GlobalUserStore.INSTANCE.saveXDUser(user)
                    }
                    mView?.updateBindAccountStatus(bean)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    mView?.showError(networkError.errorMsg)
                }
            })
    }

    /** Opens the account deletion page; the user center closes. */
    override fun deleteAccount() {
        // Starts the deletion page and closes the user center at once, without waiting for the
        // outcome.
        XDAccountCore.getInstance().accountCancellation(activity)
        mView?.returnSignIn()
    }
}
