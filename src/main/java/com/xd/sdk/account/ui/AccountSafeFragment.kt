/*
 * Shows the user center dialog and forwards actions to AccountSafePresenterImpl, which is attached
 * in initView and detached in onDestroy. Loading first fills the account name and id. The
 * presenter's list then replaces every bind row, and each row is kept in bindRows by login type so
 * one bind or unbind result redraws just that row. Unbind and deletion each pass two confirm
 * dialogs before the presenter acts, while logout passes one and runs here through XDAccountCore.
 * All of them use one helper that shows a cancel and confirm dialog.
 */
package com.xd.sdk.account.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.account.R
import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.bean.AccountBindBean
import com.xd.sdk.account.impl.AccountSafePresenterImpl
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.core.ui.BaseDialogFragment

/**
 * The user center: the signed-in account, its bind list with bind / unbind, logout and account
 * deletion. Unbind, logout and deletion are confirmed first.
 */
class AccountSafeFragment : BaseDialogFragment(), AccountContract.AccountSafeView {

    private var tvAccountName: TextView? = null
    private var tvAccountId: TextView? = null
    private var llBindContainer: LinearLayout? = null
    /**
     * One row view per login type, rebuilt by showBindAccount and read by updateBindAccountStatus.
     * If a type is listed twice, only its last row stays in the map.
     */
    private val bindRows = mutableMapOf<LoginEntryType, View>()

    /**
     * Lazy, so it is built on first use in initView, once the fragment has its activity.
     */
    private val mPresenter by lazy { AccountSafePresenterImpl(activity) }

    override fun getLayoutResId(): Int = R.layout.xd_acc_dialog_account_safe

    override fun initView(view: View) {
        tvAccountName = view.findViewById(R.id.tv_account_name)
        tvAccountId = view.findViewById(R.id.tv_account_id)
        llBindContainer = view.findViewById(R.id.ll_bind_account_container)
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.tv_logout)?.setOnClickListener { showConfirmLogoutDialog() }
        view.findViewById<View>(R.id.tv_delete_account)?.setOnClickListener { showDeleteAccountDialog() }
        mPresenter.attachView(this)
        // load runs after attachView because its first step already reports to the view.
        mPresenter.load()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here cancels pending requests and keeps results from reaching a destroyed
        // fragment.
        mPresenter.unAttachView()
    }

    override fun returnSignIn() {
        dismissAllowingStateLoss()
    }

    override fun showCurrentAccountInfo(account: XDGUser) {
        // The nickname is preferred, and an empty one falls back to the account name.
        tvAccountName?.text = account.nickName.ifEmpty { account.name }
        // The localized text is a format string that takes the user id.
        tvAccountId?.text = getLocalizedString(R.string.xd_acc_user_id).format(account.id)
    }

    override fun showBindAccount(account: List<AccountBindBean>) {
        val container = llBindContainer ?: return
        // Old rows and map entries are cleared first, so a reload does not duplicate rows.
        container.removeAllViews()
        bindRows.clear()
        account.forEach { bean ->
            val row = LayoutInflater.from(activity).inflate(R.layout.xd_acc_item_bind_account, container, false)
            bindRows[bean.loginType] = row
            container.addView(row)
            // Called after the row is in the map, because updateBindAccountStatus looks it up
            // there and skips types it cannot find.
            updateBindAccountStatus(bean)
        }
    }

    override fun updateBindAccountStatus(accountBind: AccountBindBean) {
        val row = bindRows[accountBind.loginType] ?: return
        row.findViewById<TextView>(R.id.tv_bind_entry_name)?.text = accountBind.loginType.getName()
        row.findViewById<TextView>(R.id.tv_bind_action)?.apply {
            text = getLocalizedString(if (accountBind.isBound) R.string.xd_acc_unbind else R.string.xd_acc_bind)
            // Enabled by canUnbind when bound and by canBind when not. For example, a bound type
            // with canUnbind false shows a disabled unbind action.
            isEnabled = if (accountBind.isBound) accountBind.canUnbind else accountBind.canBind
            setOnClickListener {
                // isBound is read at click time. Binding starts at once, while unbinding first
                // passes both confirm dialogs.
                if (accountBind.isBound) showUnBindAccountDialog(accountBind, true) else mPresenter.handlerBindAccount(accountBind)
            }
        }
    }

    /**
     * isBind is only passed along, and the presenter decides from the bean.
     */
    override fun showUnBindAccountDialog(bean: AccountBindBean, isBind: Boolean) {
        confirm(R.string.xd_acc_unbind, getLocalizedString(R.string.xd_acc_unbind_tips).format(bean.loginType.getName())) {
            showConfirmUnBindAccountDialog(bean, isBind)
        }
    }

    override fun showConfirmUnBindAccountDialog(bean: AccountBindBean, isBind: Boolean) {
        confirm(R.string.xd_acc_unbind, getLocalizedString(R.string.xd_acc_unbind_confirm_tips).format(bean.loginType.getName())) {
            mPresenter.handlerBindAccount(bean)
        }
    }

    override fun showDeleteAccountDialog() {
        confirm(R.string.xd_acc_delete_account, getLocalizedString(R.string.xd_acc_delete_account_tips)) {
            showConfirmDeleteDialog()
        }
    }

    override fun showConfirmDeleteDialog() {
        confirm(R.string.xd_acc_delete_account, getLocalizedString(R.string.xd_acc_delete_account_confirm_tips)) {
            mPresenter.deleteAccount()
        }
    }

    override fun showConfirmLogoutDialog() {
        confirm(R.string.xd_acc_logout, getLocalizedString(R.string.xd_acc_logout_tips)) {
            // Logs out directly and closes, without going through the presenter.
            XDAccountCore.getInstance().logout(activity)
            returnSignIn()
        }
    }

    override fun showToast(msg: String?) {
        ToastUtils.showShort(activity, msg)
    }

    override fun showError(msg: String?) {
        ToastUtils.showShort(activity, msg)
    }

    private fun confirm(title: Int, content: String, onConfirm: () -> Unit) {
        // Shown with the activity's fragmentManager, so the dialog is added to the activity rather
        // than nested in this fragment.
        XDCommonDialog.newInstance(
            getLocalizedString(title), content,
            leftButtonText = getLocalizedString(R.string.xd_acc_cancel),
            rightButtonText = getLocalizedString(R.string.xd_acc_confirm),
            rightButtonClickFunc = { onConfirm(); false }
        ).show(activity.fragmentManager, XDCommonDialog.TAG)
    }

    companion object {
        const val TAG = "AccountSafeFragment"

        /**
         * Takes no arguments, since all data comes from the stored user and the presenter.
         */
        @JvmStatic
        fun newInstance(): AccountSafeFragment = AccountSafeFragment()
    }
}
