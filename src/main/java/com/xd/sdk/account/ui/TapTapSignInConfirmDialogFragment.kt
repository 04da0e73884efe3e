/*
 * Shows a confirmation dialog for TapTap one-key sign-in. The user must tick an agreement box and
 * can toggle individual permission scopes before confirming. initView wires the click handlers. It
 * also fills the title with the game or app name and inflates one row per displayable scope. Each
 * row writes its toggle straight back into the shared PermissionScopeConfig objects. Both confirm
 * paths (the sign-in button and the agreement reminder's accept button) gather the selected keys
 * from that list, hand them to the listener and dismiss. The close button and back press report
 * onSignInCancel instead.
 */
package com.xd.sdk.account.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.sdk.account.R
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.PermissionScopeConfig
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.widget.WebViewDialogFragment
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.UIUtils

import java.util.Locale

/**
 * desc：taptap登录确认弹框
 */
class TapTapSignInConfirmDialogFragment : BaseDialogFragment() {

    companion object {

        const val TAG = "TapTapSignInConfirmDialogFragment"

        @JvmStatic
        fun newInstance(callback: ITapSignInConfirmListener?): TapTapSignInConfirmDialogFragment {
            val dialog = TapTapSignInConfirmDialogFragment()
            // The listener is only assigned here. When it is null, every button still dismisses
            // the dialog, but no one is notified.
            dialog.confirmSignInListener = callback
            return dialog
        }
        private const val AGREEMENT_URL =
            "https://developer.taptap.cn/docs/user-licence-service-agreement/"
        private const val AGREEMENT_TITLE = ""
    }

    private var confirmSignInListener: ITapSignInConfirmListener? = null
    private var ivAgreementCheckBox: ImageView? = null
    private var llPermissionContainer: LinearLayout? = null
    /**
     * Holds the same list instance whose items the scope rows mutate. Reading isSelected here at
     * confirm time therefore reflects the user's toggles. It stays null until setupPermissionScope
     * runs, or if the helper returns null.
     */
    private var permissionScopeConfigList: List<PermissionScopeConfig>? = null
    private var tvPermissionTitle: TextView? = null

    private val mCommonDialogWidth: Int by lazy { UIUtils.dp2px(335f) }
    private val mCommonDialogHeight: Int by lazy { UIUtils.dp2px(288f) }
    /**
     * The 20dp side margin counts twice, once for the left and once for the right, giving 40dp.
     * The vertical value below likewise gives 72dp.
     */
    private val mDialogHorizontalPaddingSize: Int by lazy { UIUtils.dp2px(20f) * 2 }
    private val mDialogVerticalPaddingSize: Int by lazy { UIUtils.dp2px(36f) * 2 }

    interface ITapSignInConfirmListener {
        /**
         * 授权登录
         */
        fun onOneKeySignIn(permissionKeys: Array<String>?)

        /**
         * 取消登录
         */
        fun onSignInCancel()
    }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_taptap_sign_in_confirm
    }

    override fun initView(view: View) {
        // Closing counts as a cancel, so the listener hears about it before the dialog goes away.
        view.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            confirmSignInListener?.onSignInCancel()
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(R.id.tv_one_key_sign_in_button)?.setOnClickListener {
            // When the debounce helper returns true, the click is dropped, so rapid taps cannot
            // fire sign-in twice.
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@setOnClickListener
            }
            oneKeySignIn()
        }
        view.findViewById<LinearLayout>(R.id.ll_agreement_container)
            ?.setOnClickListener {
                // The checkbox's selected flag is the only record of agreement; oneKeySignIn reads
                // it at confirm time. The field is read when the click happens, so it being
                // assigned on the next line is fine.
                ivAgreementCheckBox?.let {
                    it.isSelected = !it.isSelected
                }
            }
        ivAgreementCheckBox = view.findViewById(R.id.iv_agreement_checkbox)
        view.findViewById<TextView>(R.id.tv_tap_agreement)
            ?.setOnClickListener {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@setOnClickListener
                }
                val webViewDialogFragment = WebViewDialogFragment.newInstance(
                    AGREEMENT_TITLE,
                    AGREEMENT_URL
                )
                if (!webViewDialogFragment.isAdded) {
                    webViewDialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                }
            }

        llPermissionContainer = view.findViewById(R.id.ll_permission_container)
        tvPermissionTitle = view.findViewById(R.id.tv_permission_title)
        // An empty configured game name is treated like a missing one. The app name is used
        // instead, and an empty string if that is also null.
        val name = XDConfigManager.getInstance().xdConfig?.gameName?.let {
            if (it.isNotEmpty()) it else {
                null
            }
        } ?: (AppUtils.getAppName(activity) ?: "")
        setPermissionScopeTitle(name)
        setupPermissionScope()

        LoginLogger.getInstance().taptapAuthorizeConfirmPage()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // The width is the smaller of 335dp and the screen width minus 40dp. For example, a
        // 360dp-wide screen gives 320dp.
        val dialogWidth =
            mCommonDialogWidth.coerceAtMost(Res.getScreenWidth(activity) - mDialogHorizontalPaddingSize)
        // -2 is the value of WRAP_CONTENT. In landscape the height is capped at the screen height
        // minus 72dp only when 288dp would not fit. For example, a 320dp-high screen caps the
        // height at 248dp.
        var dialogHeight = -2
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val maxDialogHeight = Res.getScreenHeight(activity) - mDialogVerticalPaddingSize
            dialogHeight = if (mCommonDialogHeight > maxDialogHeight) {
                maxDialogHeight
            } else {
                -2
            }
        }
        super.setupDialogSize(dialogWidth, dialogHeight)
    }

    override fun onDialogBackPressed() {
        // A back press is reported as a cancel before the default back handling runs.
        confirmSignInListener?.onSignInCancel()
        super.onDialogBackPressed()
    }

    /**
     * Inflates with attachToRoot false, so the container supplies layout params;
     * setupPermissionScope adds the row itself.
     */
    private fun generateScopeItemView(perConfig: PermissionScopeConfig): View =
        LayoutInflater.from(activity).inflate(R.layout.xd_acc_item_permission_scope, llPermissionContainer, false).apply {
            val ivCheckbox = findViewById<ImageView>(R.id.iv_item_permission_checkbox)!!
            val tvItem = findViewById<TextView>(R.id.tv_item_permission_scope_detail)!!
            tvItem.text = perConfig.permissionDescription ?: ""
            // For a disabled scope, clicks are ignored and its preset isSelected stays as
            // configured, so that value alone decides whether its key is sent.
            if (perConfig.isEnable) {
                ivCheckbox.apply {
                    isEnabled = true
                    isSelected = perConfig.isSelected
                }
            } else {
                ivCheckbox.isEnabled = false
            }
            setOnClickListener {
                if (perConfig.isEnable) {
                    val selected = ivCheckbox.isSelected
                    ivCheckbox.isSelected = !selected
                    perConfig.isSelected = !selected
                }
            }
        }

    private fun oneKeySignIn() {
        // Only an explicitly unticked box blocks sign-in. If the checkbox view is missing, the
        // comparison sees null and sign-in continues.
        if (ivAgreementCheckBox?.isSelected == false) {
            showUncheckAgreementTips()
            return
        }
        // Scopes count when isSelected is true, including scopes that were never shown as rows.
        // For example, of three scopes with two selected, the listener receives an array of two
        // keys.
        permissionScopeConfigList?.filter {
            true == it.isSelected
        }?.let {
            val permissionKeys: Array<String> = it.map {
                it.permissionKey
            }.toTypedArray()
            confirmSignInListener?.onOneKeySignIn(permissionKeys)
        }
        // The dialog dismisses even when there is no list or no listener.
        dismissAllowingStateLoss()
    }

    private fun setPermissionScopeTitle(gameName: String) {
        tvPermissionTitle?.let {
            val str =
                String.format(
                    Locale.US,
                    activity.getString(R.string.xd_acc_one_key_sign_in_permission_scope_title),
                    gameName
                )
            val sp = SpannableString(str)
            // The first occurrence of the name is styled. For a name "Foo" found at index 5, the
            // span covers indices 5 to 8. An empty name makes the end equal the start, so no span
            // is set.
            val keyIndex = str.indexOf(gameName)
            val keyEndIndex = keyIndex + gameName.length
            if (keyIndex >= 0 && keyEndIndex >= 0 && keyEndIndex > keyIndex) {
                sp.setSpan(
                    ForegroundColorSpan(Color.BLACK), keyIndex, keyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                sp.setSpan(
                    StyleSpan(Typeface.BOLD), keyIndex, keyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            it.text = sp
        }
    }

    private fun setupPermissionScope() {
        // Rows are built only for scopes with isSupportShowDescription. The full list is still
        // stored, so hidden scopes keep taking part in the selected-key filter.
        val permScopeList = TapOneKeySignInHelper.getPermissionScopeConfigList()
        permScopeList?.let {
            if (it.isNotEmpty()) {
                it.forEach { perConfig ->
                    if (perConfig.isSupportShowDescription) {
                        llPermissionContainer?.addView(generateScopeItemView(perConfig))
                    }
                }
            }
        }
        permissionScopeConfigList = permScopeList
    }

    private fun showUncheckAgreementTips() {
        val tips = "进入下一步前，请仔细阅读并同意《TapTap用户授权服务协议》"
        val key = "《TapTap用户授权服务协议》"
        // If the key were absent, indexOf would give -1 and setSpan would throw. The try block
        // catches that, and the plain text is still shown.
        val keyStartIndex = tips.indexOf(key)
        val sp = SpannableString(tips)
        try {
            sp.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val fragment =
                        WebViewDialogFragment.newInstance("", AGREEMENT_URL)
                    if (!fragment.isAdded) {
                        fragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                    }
                }

                // Colors the link and removes its underline while keeping the span clickable.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = activity.resources.getColor(com.xd.sdk.common.R.color.xdg_color_15c5ce)
                    ds.isUnderlineText = false
                }
            }, keyStartIndex, keyStartIndex + key.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Accepting in this reminder acts as agreement. It sends the selected keys and dismisses
        // this dialog without ticking the agreement checkbox.
        val dialog = XDCommonDialog.newInstance(
            "服务协议与隐私政策", sp,
            false, "", "同意并继续", null,
            null
        ) {
            permissionScopeConfigList?.filter {
                true == it.isSelected
            }?.let {
                val permissionKeys: Array<String> = it.map {
                    it.permissionKey
                }.toTypedArray()
                confirmSignInListener?.onOneKeySignIn(permissionKeys)
            }
            dismissAllowingStateLoss()
            false
        }
        dialog.show(activity.fragmentManager, "XDCommonDialog")
    }

}
