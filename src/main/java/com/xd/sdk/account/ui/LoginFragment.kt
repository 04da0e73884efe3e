/*
 * Shows a dialog of login options and reports the chosen login's result, or a cancellation, to a
 * callback. newInstance stores the entries config under "LoginEntry" and keeps the callback in a
 * field. onViewCreated attaches the presenter and hands it the config, and the presenter answers
 * through showSignIn. The first two entries become vertical buttons, and any further ones go into
 * a horizontal row. Closing the dialog or pressing back reports error 60010 to the same callback.
 */
package com.xd.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.xd.sdk.account.R
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.entity.LoginEntriesConfig
import com.xd.sdk.account.impl.AccountSignInPresenterImpl
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.intl.common.XDConfig
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.core.utils.image.ImageLoader

open class LoginFragment : BaseDialogFragment(), AccountContract.AccountSignInView {

    private var llSignInVerContainer: LinearLayout? = null
    private var llSignInHorContainer: LinearLayout? = null
    private var llLogoContainer: LinearLayout? = null
    /**
     * Receives both login results and cancellations. It is set only through newInstance and is not
     * stored in the arguments.
     */
    private var mCallback: CallbackStub<XDGUser?>? = null

    /**
     * Created on first access, which is attachView in onViewCreated, so it captures the activity
     * available at that point. The forwarding callback reads mCallback at result time, not at
     * creation.
     */
    private val mSignInPresenter by lazy {
        AccountSignInPresenterImpl(activity, object : Callback<XDGUser> {
            override fun onCallback(user: XDGUser?, error: XDGError?) {
                mCallback?.onCallback(user, error)
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.xd_acc_dialog_sign_in

    /**
     * Ignores the requested size and always uses a fixed 335 x 288 dp, converted to pixels for the
     * current density.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            Res.dip2px(activity, 335f),
            Res.dip2px(activity, 288f)
        )
    }

    override fun initView(view: View) {
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            // Reports the close as a cancellation, with code 60010 and the localized
            // "tds_authorization_cancel" text, before the dialog goes away.
            mCallback?.onCallback(
                null, XDGError(
                    60010,
                    Res.getStringValue(
                        activity,
                        "tds_authorization_cancel"
                    ), "USER CANCELED"
                )
            )
            // The state-loss variant allows the dismissal even after the fragment's state has been
            // saved.
            dismissAllowingStateLoss()
        }
        llSignInVerContainer = view.findViewById(R.id.ll_sign_in_ver_container)
        llSignInHorContainer = view.findViewById(R.id.ll_sign_in_hor_container)
        llLogoContainer = view.findViewById(R.id.ll_logo_container)
        showDistributionLogo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onViewCreated, so the presenter no longer holds this fragment
        // as its view after destruction.
        mSignInPresenter.unAttachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before filterLoginEntries so the presenter has a view to deliver the filtered
        // entries to via showSignIn.
        mSignInPresenter.attachView(this)
        // If the argument is missing, nothing is filtered and no login buttons are created.
        arguments?.getParcelable<LoginEntriesConfig>("LoginEntry")?.let {
            mSignInPresenter.filterLoginEntries(it)
        }
    }

    override fun showSignIn(loginEntries: MutableList<LoginEntryType>?) {
        loginEntries?.let {
            // An empty list returns before any container is touched, so the horizontal row keeps
            // whatever visibility the layout gave it.
            if (loginEntries.isEmpty()) {
                return
            }
            // With 4 entries, indexes 0 and 1 become vertical buttons and indexes 2 and 3 go into
            // the horizontal row, which is made visible. With 2 or fewer entries, the row is
            // hidden.
            llSignInHorContainer?.visibility =
                if (loginEntries.size > 2) View.VISIBLE else View.GONE
            loginEntries.forEachIndexed { index, loginEntry ->
                if (index < 2) {
                    // Only the second vertical button, at index 1, is flagged as recommended.
                    createSignInVerticalButton(loginEntry, index == 1)
                } else {
                    createSignInHorizontalButton(loginEntry)
                }
            }
        }
    }

    override fun dismissSignIn() {
        dismissAllowingStateLoss()
    }

    override fun showDistributionLogo() {
        val xdConfig: XDConfig? = XDConfigManager.getInstance().xdConfig
        val gameLogos: List<String>? = xdConfig?.gameLogos
        // Each logo URL gets its own 62 x 14 dp ImageView with 20 dp start and end margins.
        // Nothing is added when the list is null or empty, or when the container is missing.
        if (!gameLogos.isNullOrEmpty()) {
            gameLogos.forEach { logoUrl ->
                llLogoContainer?.let { container ->
                    val imageView = ImageView(activity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            Res.dip2px(activity, 62f),
                            Res.dip2px(activity, 14f)
                        ).apply {
                            marginStart = Res.dip2px(activity, 20f)
                            marginEnd = Res.dip2px(activity, 20f)
                        }
                    }
                    ImageLoader
                        .get(activity)
                        .load(logoUrl)
                        .into(imageView)
                    container.addView(imageView)
                }
            }
        }
    }

    private fun createSignInHorizontalButton(loginEntry: LoginEntryType) {
        llSignInHorContainer?.addView(
            LoginEntriesHelper.createLoginHorView(
                activity, loginEntry
            )
            {
                // When the helper reports the click as too soon after the previous one, this click
                // is dropped and no login starts.
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@createLoginHorView
                }
                mSignInPresenter.login(loginEntry)
            }
        )
    }

    private fun createSignInVerticalButton(loginEntry: LoginEntryType, recommended: Boolean) {
        llSignInVerContainer?.addView(LoginEntriesHelper.createLoginVerView(
            activity,
            loginEntry,
            recommended
        ) {
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@createLoginVerView
            }
            mSignInPresenter.login(loginEntry)
        })
    }

    override fun showToast(msg: String?) {
        (activity?.takeIf { ActivityUtils.isActivityAlive(it) })?.let {
            ToastUtils.showShort(it, msg)
        }
    }

    override fun onDialogBackPressed() {
        // Back press reports the same 60010 cancellation as the close button, then falls through
        // to the base back handling.
        mCallback?.onCallback(
            null, XDGError(
                60010,
                Res.getStringValue(activity, "tds_authorization_cancel"),
                "USER CANCELED"
            )
        )
        super.onDialogBackPressed()
    }

    private fun setCallback(callback: CallbackStub<XDGUser?>?) {
        this.mCallback = callback
    }

    companion object {

        const val TAG = "LoginFragment"

        fun newInstance(
            loginEntriesConfig: LoginEntriesConfig,
            callback: CallbackStub<XDGUser?>?
        ): LoginFragment = LoginFragment().apply {
            // The key must match the one read in onViewCreated.
            arguments = Bundle().apply {
                putParcelable("LoginEntry", loginEntriesConfig)
            }
            setCallback(callback)
        }
    }
}
