/*
 * Shows a fixed-size sign-in dialog whose buttons are built from a LoginEntriesConfig passed in
 * through the fragment arguments. newInstance stores the config and the result callback.
 * onViewCreated then attaches the lazily built presenter and hands it the config, and the
 * presenter's showSignIn call lays out the entries it returns. Every outcome reaches mCallback: a
 * successful sign-in also closes the dialog, and the close button and back press both report a
 * cancel error. The presenter is detached in onDestroy.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.tds.common.widgets.image.TdsImage
import com.xd.intl.account.R
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.entity.LoginEntriesConfig
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.constants.Constants
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager

/**
 * 账号登录模块
 */
open class LoginFragment : BaseDialogFragment(), AccountContract.AccountSignInView {
    private var llSignInVerContainer: LinearLayout? = null
    private var llSignInHorContainer: LinearLayout? = null
    private var llLogoContainer: LinearLayout? = null

    /**
     * Built on first use, which is in onViewCreated, so activity is read at that point rather than
     * when the fragment is constructed. Every presenter result is forwarded to mCallback. The
     * dialog closes only when a user arrives with no error, and stays open on any failure.
     */
    private val mSignInPresenter: AccountSignInPresenterImpl by lazy {
        AccountSignInPresenterImpl(
            activity, object : CallbackStub<XDGUser>() {
                override fun onCallback(xdgUser: XDGUser?, xdgError: XDGError?) {
                    mCallback?.onCallback(xdgUser, xdgError)
                    if (xdgUser != null && xdgError == null) {
                        dismissAllowingStateLoss()
                    }
                }
            })
    }
    private var mCallback: CallbackStub<XDGUser>? = null

    companion object {
        const val TAG = "LoginFragment"

        /**
         * The config travels in the arguments under the "LoginEntry" key that onViewCreated reads
         * back. The callback is set directly on the instance.
         */
        fun newInstance(config: LoginEntriesConfig, callBackStub: CallbackStub<XDGUser>?): LoginFragment {
            val fragment = LoginFragment()
            val bundle = Bundle()
            bundle.putParcelable("LoginEntry", config)
            fragment.arguments = bundle
            fragment.setCallback(callBackStub)
            return fragment
        }
    }

    override fun initView(contentView: View) {
        // Reports the same cancel error as onDialogBackPressed before closing, so callers get one
        // kind of result for both ways of backing out.
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mCallback?.onCallback(null,
                XDGError(
                    Constants.LoginErrorCode.CANCEL,
                    Res.getStringValue(activity, "tds_authorization_cancel"),
                    "USER CANCELED"))
            dismissAllowingStateLoss()
        }
        llSignInVerContainer = contentView.findViewById(R.id.ll_sign_in_ver_container)
        llSignInHorContainer = contentView.findViewById(R.id.ll_sign_in_hor_container)
        llLogoContainer = contentView.findViewById(R.id.ll_logo_container)
        // Must stay after the findViewById calls above, because showDistributionLogo adds nothing
        // while the logo container is still null.
        showDistributionLogo()
    }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_sign_in
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // The width and height passed in are ignored, and the dialog is always 335 by 288 dp.
        super.setupDialogSize(Res.dip2px(activity, 335f), Res.dip2px(activity, 288f))
    }

    override fun showToast(message: String?) {
        // The toast is skipped when the fragment has no activity or the activity is no longer
        // alive.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let {
            TDSToastManager.instance().showShortMessage(it, message)
        }
    }

    /**
     * The first two entries become vertical buttons, with the second marked as centered. Any
     * further entries become horizontal buttons, and the horizontal row is shown only when there
     * are more than two. With four entries, two vertical and two horizontal buttons appear; with
     * two, the row is hidden. A null or empty list leaves both containers untouched.
     */
    override fun showSignIn(entries: List<LoginEntryType>?) {
        entries?.takeIf { it.isNotEmpty() }?.let { origList ->
            llSignInHorContainer?.visibility = if (origList.size > 2) View.VISIBLE else View.GONE
            origList.forEachIndexed { index, loginEntryType ->
                when {
                    index < 2 -> {
                        createSignInVerticalButton(loginEntryType, index == 1)
                    }
                    else -> {
                        createSignInHorizontalButton(loginEntryType)
                    }
                }
            }
        }
    }

    override fun dismissSignIn() {
        dismissAllowingStateLoss()
    }

    override fun showDistributionLogo() {
        // Each configured logo gets its own 62 by 14 dp image with 20 dp of margin on both sides,
        // loaded by TdsImage. A missing config or an empty logo list adds nothing.
        XDConfigManager.getInstance().xdConfig?.gameLogos?.takeIf { it.isNotEmpty() }?.forEach { logo ->
            llLogoContainer?.let { container ->
                val ivLogo = ImageView(activity)
                ivLogo.layoutParams = LinearLayout.LayoutParams(
                    Res.dip2px(activity, 62f),
                    Res.dip2px(activity, 14f)
                ).apply {
                    marginStart = Res.dip2px(activity, 20f)
                    marginEnd = Res.dip2px(activity, 20f)
                }
                TdsImage.get(activity).load(logo).into(ivLogo)
                container.addView(ivLogo)
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before filterLoginEntries runs, so any view calls the presenter
        // makes in response reach this fragment.
        mSignInPresenter.attachView(this)
        // 过滤不支持的登录方式
        arguments?.getParcelable<LoginEntriesConfig>("LoginEntry")?.let {
            mSignInPresenter.filterLoginEntries(it)
        }
    }

    private fun createSignInVerticalButton(loginEntryType: LoginEntryType, isCenter: Boolean) {
        llSignInVerContainer?.let {
            it.addView(LoginEntriesHelper.createLoginVerView(activity, loginEntryType, isCenter) {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@createLoginVerView
                }
                mSignInPresenter.login(loginEntryType)
            })
        }
    }

    private fun createSignInHorizontalButton(loginEntryType: LoginEntryType) {
        llSignInHorContainer?.let {
            it.addView(LoginEntriesHelper.createLoginHorView(activity, loginEntryType) {
                // Clicks that antiShakeClickWithTips flags are dropped before a login starts.
                if (CheckClickHelper.antiShakeClickWithTips()){
                    return@createLoginHorView
                }
                mSignInPresenter.login(loginEntryType)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view once the fragment is destroyed, so the presenter no longer holds this
        // fragment as its view.
        mSignInPresenter.unAttachView()
    }

    override fun onDialogBackPressed() {
        mCallback?.onCallback(null,
            XDGError(
                Constants.LoginErrorCode.CANCEL,
                Res.getStringValue(activity, "tds_authorization_cancel"),
                "USER CANCELED"))
        super.onDialogBackPressed()
    }

    private fun setCallback(callback: CallbackStub<XDGUser>?) {
        mCallback = callback
    }

}
