/*
 * Shows a consent dialog with three required items (user agreement, privacy policy, age) and two
 * optional ones (day and night push), each a checkbox inside a tappable row. Every row tap flips
 * its box and then recomputes the tri-state "check all" icon and the look of the agree button. The
 * "check all" label switches all five boxes together. Agreeing needs the three required boxes; it
 * saves both push choices to the local cache and the current session, reports them to the callback
 * as a tag string, and dismisses. Disagreeing opens a confirmation dialog that can pass the
 * refusal on to the callback.
 */
package com.xd.intl.common.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.intl.common.callback.AgreementCallback
import com.xd.intl.common.entities.AgreementConfig
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.D4MUtils
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.TDSLogger
import com.xd.sdk.core.utils.UIUtils
import com.xd.intl.common.widget.TDSToastManager
import com.xd.sdk.common.widget.WebViewDialogFragment

/**
 * 韩国用户协议弹窗
 */
class KRAgreementDialogFragment : BaseDialogFragment() {

    /**
     * Tri-state for the "check all" label: every box ticked, none ticked, or a mix (Mid). Only
     * setCheckAllStatus writes it, and that also swaps the icon.
     */
    private sealed class CheckStatus {
        object UnCheck : CheckStatus()
        object Mid : CheckStatus()
        object Checked : CheckStatus()
    }

    /**
     * Starts as Checked whatever the layout's boxes show, so a first tap on "check all", before
     * any row tap, unchecks all five boxes.
     */
    private var curCheckStatus: CheckStatus = CheckStatus.Checked

    private var llUserAgreement: LinearLayout? = null
    private var cbUserAgreement: CheckBox? = null
    private var tvUserAgreementTitle: TextView? = null
    private var llPrivacyPolicy: LinearLayout? = null
    private var cbPrivacyPolicy: CheckBox? = null
    private var tvPrivacyPolicyTitle: TextView? = null
    private var llUserAge: LinearLayout? = null
    private var cbUserAge: CheckBox? = null
    private var tvUserAgeTitle: TextView? = null
    private var llDayPush: LinearLayout? = null
    private var cbDayPush: CheckBox? = null
    private var tvDayPushTitle: TextView? = null
    private var llNightPush: LinearLayout? = null
    private var cbNightPush: CheckBox? = null
    private var tvNightPushTitle: TextView? = null
    private var btnAgree: Button? = null
    private var tvCheckAll: TextView? = null

    /**
     * Filled from the fragment arguments in initView; its userAgreement and privacyPolicy become
     * the link targets of the two linked titles.
     */
    private var mAgreementConfig: AgreementConfig? = null

    private var userAgreementSelectionStart = -1
    private var userAgreementSelectionEnd = -1
    private var privacyPolicySelectionStart = -1
    private var privacyPolicySelectionEnd = -1

    /**
     * 设置Agreement页面的回调
     */
    internal var mAgreementCallback: AgreementCallback? = null

    /**
     * Used only by newInstance, so the callback is set before the dialog is shown.
     */
    private fun setAgreementCallback(agreementCallback: AgreementCallback?) {
        mAgreementCallback = agreementCallback
    }

    override fun getLayoutResId(): Int {
        return R.layout.xdg_dialog_kr_agreement
    }

    /**
     * Wires the static texts and buttons, reads the config from the arguments, then builds the
     * checkbox rows; the config must be read before setupCheckBox because the link titles take
     * their URLs from it.
     */
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_agreement_title)?.apply {
            text = Res.getStringValue(activity, "xdg_special_kr_agreement_title")
            setOnClickListener {
                // Tapping the title does nothing unless this config check returns true, in which
                // case a short toast appears.
                if (D4MUtils.getConfigUploadEnable(10)) {
                    TDSToastManager.instance().showShortMessage(activity, "已开启参数上报")
                }
            }
        }

        view.findViewById<TextView>(R.id.tv_tips)?.apply {
            text = Res.getStringValue(activity, "xdg_special_kr_agreement_tips")
        }

        view.findViewById<TextView>(R.id.tv_check_all)?.apply {
            text = Res.getStringValue(activity, "xdg_special_kr_agreement_agree_all_title")
            tvCheckAll = this
        }

        llUserAgreement = view.findViewById(R.id.ll_user_agreement)
        cbUserAgreement = view.findViewById(R.id.cb_user_agreement)
        tvUserAgreementTitle = view.findViewById(R.id.tv_user_agreement_title)
        llPrivacyPolicy = view.findViewById(R.id.ll_privacy_policy)
        cbPrivacyPolicy = view.findViewById(R.id.cb_privacy_policy)
        tvPrivacyPolicyTitle = view.findViewById(R.id.tv_privacy_policy_title)
        llUserAge = view.findViewById(R.id.ll_user_age)
        cbUserAge = view.findViewById(R.id.cb_user_age)
        tvUserAgeTitle = view.findViewById(R.id.tv_user_age_title)
        llDayPush = view.findViewById(R.id.ll_day_push)
        cbDayPush = view.findViewById(R.id.cb_day_push)
        tvDayPushTitle = view.findViewById(R.id.tv_day_push_title)
        llNightPush = view.findViewById(R.id.ll_night_push)
        cbNightPush = view.findViewById(R.id.cb_night_push)
        tvNightPushTitle = view.findViewById(R.id.tv_night_push_title)
        view.findViewById<Button>(R.id.btn_agree)?.apply {
            btnAgree = this
            text = Res.getStringValue(activity, "xdg_special_kr_agreement_btn_agree")
            setOnClickListener {
                // A box whose view was not found counts as accepted here (`!= false`), while
                // updateButtonStatus needs `== true`. The button is never disabled; only its
                // background changes, so this check alone decides whether the dialog closes.
                if (cbUserAgreement?.isChecked != false
                    && cbPrivacyPolicy?.isChecked != false
                    && cbUserAge?.isChecked != false
                ) {
                    //记录用户选择
                    LocalCacheManager.setCurrentKRDayPushServiceEnable(cbDayPush?.isChecked ?: false)
                    LocalCacheManager.setCurrentKRNightPushServiceEnable(cbNightPush?.isChecked ?: false)
                    CurrentSessionDataManager.getInstance()
                            .setKrOptionalDayPushSelected(cbDayPush?.isChecked ?: false)
                    CurrentSessionDataManager.getInstance()
                            .setKrOptionalNightPushSelected(cbNightPush?.isChecked ?: false)

                    // Example: day push ticked and night push not gives "kr_day_push_enable,
                    // kr_night_push_disable"; a missing box counts as disabled.
                    val agreeTag = "kr_day_push_${if (cbDayPush?.isChecked == true) "enable" else "disable"}, " +
                            "kr_night_push_${if (cbNightPush?.isChecked == true) "enable" else "disable"}"
                    mAgreementCallback?.onAgree(agreeTag)
                    // Uses dismissAllowingStateLoss, so the dialog still closes if the click lands
                    // after the activity's state has been saved.
                    dismissAllowingStateLoss()
                } else {
                    TDSToastManager.instance().showShortMessage(activity,
                            Res.getStringValue(activity, "xdg_special_kr_agreement_required_tips"))
                }
            }
        }

        view.findViewById<Button>(R.id.btn_disagree)?.apply {
            text = Res.getStringValue(activity, "xdg_special_kr_agreement_btn_disagree")
            setOnClickListener {
                // The confirmation dialog is shown only while the host activity is alive, on the
                // activity's platform fragment manager.
                if (ActivityUtils.isActivityAlive(activity)) {
                    val tipsDlg = AgreementDisagreeTipsDialogFragment.newInstance(object : AgreementDisagreeTipsDialogFragment.IButtonClickListener {
                        // Choosing to go back to checking leaves this dialog open as it is.
                        override fun onCheck() {
                        }

                        // Only the confirmation dialog reports a refusal; this dialog does not
                        // dismiss itself here.
                        override fun onDisagree() {
                            mAgreementCallback?.onDisagreeConfirm()
                        }
                    })
                    if (!tipsDlg.isAdded) {
                        tipsDlg.show(activity.fragmentManager, "AgreementDisagreeTipsDialogFragment")
                    }
                }
            }
        }

        arguments?.let {
            mAgreementConfig = it.getParcelable(EXTRA_AGREEMENT_CONFIG)
        }

        setupCheckBox()

        // From Checked, all five boxes are cleared; from Mid or UnCheck, all five are ticked.
        // Setting isChecked directly skips the row listeners, so the status and button are updated
        // here by hand.
        tvCheckAll?.setOnClickListener {
            if (curCheckStatus is CheckStatus.Checked) {
                cbUserAgreement?.isChecked = false
                cbPrivacyPolicy?.isChecked = false
                cbUserAge?.isChecked = false
                cbDayPush?.isChecked = false
                cbNightPush?.isChecked = false
                setCheckAllStatus(CheckStatus.UnCheck)
            } else {
                cbUserAgreement?.isChecked = true
                cbPrivacyPolicy?.isChecked = true
                cbUserAge?.isChecked = true
                cbDayPush?.isChecked = true
                cbNightPush?.isChecked = true
                setCheckAllStatus(CheckStatus.Checked)
            }
            updateButtonStatus()
        }
    }

    /**
     * The two linked titles share their row's listener, so a tap on the title text outside the
     * link still toggles the box. The age and push rows listen only on the row layout.
     */
    private fun setupCheckBox() {
        val userAgreementListener = View.OnClickListener { view ->
            // a tap on the linked name inside the title is handled by its span
            if (view is TextView && view.selectionStart != -1 && view.selectionEnd != -1) {
                return@OnClickListener
            }
            // Each row handler flips its box and then calls checkCheckBoxStatus, which keeps the
            // "check all" icon and the button look in step with the boxes.
            cbUserAgreement?.let { it.isChecked = !it.isChecked }
            checkCheckBoxStatus()
        }
        llUserAgreement?.setOnClickListener(userAgreementListener)
        tvUserAgreementTitle?.setOnClickListener(userAgreementListener)

        val privacyPolicyListener = View.OnClickListener { view ->
            // a tap on the linked name inside the title is handled by its span
            if (view is TextView && view.selectionStart != -1 && view.selectionEnd != -1) {
                return@OnClickListener
            }
            cbPrivacyPolicy?.let { it.isChecked = !it.isChecked }
            checkCheckBoxStatus()
        }
        llPrivacyPolicy?.setOnClickListener(privacyPolicyListener)
        tvPrivacyPolicyTitle?.setOnClickListener(privacyPolicyListener)

        llUserAge?.setOnClickListener {
            cbUserAge?.let { it.isChecked = !it.isChecked }
            checkCheckBoxStatus()
        }

        llDayPush?.setOnClickListener {
            cbDayPush?.let { it.isChecked = !it.isChecked }
            checkCheckBoxStatus()
        }

        llNightPush?.setOnClickListener {
            cbNightPush?.let { it.isChecked = !it.isChecked }
            checkCheckBoxStatus()
        }

        // Each title is built from a full sentence plus, for the two documents, the name inside it
        // that becomes the link.
        val userAgreementStr = Res.getStringValue(activity, "xdg_special_kr_agreement_user_agreement_title")
        val agreementName = Res.getStringValue(activity, "xdg_special_kr_agreement_user_agreement_name")
        setAgreementTitleText(tvUserAgreementTitle, true, userAgreementStr, agreementName,
                mAgreementConfig?.userAgreement)

        val privacyPolicyStr = Res.getStringValue(activity, "xdg_special_kr_agreement_privacy_policy_title")
        val privacyPolicyName = Res.getStringValue(activity, "xdg_special_kr_agreement_privacy_policy_name")
        setAgreementTitleText(tvPrivacyPolicyTitle, true, privacyPolicyStr, privacyPolicyName,
                mAgreementConfig?.privacyPolicy)

        val userAgeStr = Res.getStringValue(activity, "xdg_special_kr_agreement_user_age_title")
        setAgreementTitleText(tvUserAgeTitle, true, userAgeStr)

        val dayPushStr = Res.getStringValue(activity, "xdg_special_kr_agreement_day_push_title")
        setAgreementTitleText(tvDayPushTitle, false, dayPushStr)

        val nightPushStr = Res.getStringValue(activity, "xdg_special_kr_agreement_day_night_title")
        setAgreementTitleText(tvNightPushTitle, false, nightPushStr)
    }

    private fun setAgreementTitleText(view: TextView?, isRequired: Boolean, content: String,
                                      matchStr: String? = null, hyperlinkStr: String? = null) {
        val requiredStr = Res.getStringValue(activity,
                if (isRequired) "xdg_common_required" else "xdg_common_optional")
        // The marker is wrapped in parentheses before it is searched for, so the grey span covers
        // the parentheses too.
        val tempStr = "(${requiredStr})"
        val str = "${tempStr} ${content}"
        // The text starts with tempStr, so index is 0 whenever the lookup succeeds.
        val index = str.indexOf(tempStr)
        // indexOf finds only the first occurrence; with no matchStr, or one not in the text,
        // index2 is -1 and no link is made.
        val index2 = matchStr?.let { str.indexOf(it) } ?: -1
        SpannableString(str).apply {
            if (index >= 0) {
                // activity!! throws if the fragment is detached; the exception is logged, and the
                // text is still set below, without spans.
                try {
                    setSpan(//灰色
                            ForegroundColorSpan(activity!!.resources
                                    .getColor(R.color.xdg_color_888888)),
                            index,
                            index + tempStr.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (index2 >= 0) {
                        if (cbUserAgreement == view) {
                            userAgreementSelectionStart = index2
                            userAgreementSelectionEnd = index2 + (matchStr?.length ?: 0)
                        }
                        if (cbPrivacyPolicy == view) {
                            privacyPolicySelectionStart = index2
                            privacyPolicySelectionEnd = index2 + (matchStr?.length ?: 0)
                        }
                        setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // With no URL in the config the span is still drawn as a link, but
                                // tapping it does nothing.
                                hyperlinkStr?.let {
                                    val webViewDialogFragment = WebViewDialogFragment.newInstance("", hyperlinkStr)
                                    if (!webViewDialogFragment.isAdded) {
                                        // The web view dialog is shown on the activity's platform
                                        // fragment manager with WebViewDialogFragment.TAG, and the
                                        // title string is empty.
                                        webViewDialogFragment.show(
                                                activity!!.fragmentManager, WebViewDialogFragment.TAG)
                                    }
                                }
                            }

                            // Paints the link with the xdg_color_15c5ce resource and removes the
                            // default link underline.
                            override fun updateDrawState(textPaint: TextPaint) {
                                textPaint.color = activity!!.resources
                                        .getColor(R.color.xdg_color_15c5ce)
                                textPaint.isUnderlineText = false
                            }
                        }, index2, index2 + (matchStr?.length ?: 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } catch (e: Exception) {
                    TDSLogger.e("set span error: ${e.message}")
                }
            }
            // The text is set even when no span was added, so every row gets its text.
            view?.text = this
        }
        // LinkMovementMethod is attached only when a link exists, because the link spans cannot be
        // clicked without it.
        if (index2 >= 0) {
            view?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * All five ticked gives Checked; none ticked (a missing box counts as unticked) gives UnCheck;
     * any other mix gives Mid. Example: only the three required boxes ticked gives Mid, and the
     * agree button still looks enabled.
     */
    private fun checkCheckBoxStatus() {
        if (cbUserAgreement?.isChecked == true
                && cbPrivacyPolicy?.isChecked == true
                && cbUserAge?.isChecked == true
                && cbDayPush?.isChecked == true
                && cbNightPush?.isChecked == true) {
            setCheckAllStatus(CheckStatus.Checked)
        } else if (cbUserAgreement?.isChecked != true
                && cbPrivacyPolicy?.isChecked != true
                && cbUserAge?.isChecked != true
                && cbDayPush?.isChecked != true
                && cbNightPush?.isChecked != true) {
            setCheckAllStatus(CheckStatus.UnCheck)
        } else {
            setCheckAllStatus(CheckStatus.Mid)
        }
        updateButtonStatus()
    }

    /**
     * Only the three required boxes count here, so the push choices never change the button's
     * look.
     */
    private fun updateButtonStatus() {
        if (cbUserAgreement?.isChecked == true
                && cbPrivacyPolicy?.isChecked == true
                && cbUserAge?.isChecked == true) {
            btnAgree?.setBackgroundResource(R.drawable.xdg_agreement_positive_enable_button_bg)
        } else {
            btnAgree?.setBackgroundResource(R.drawable.xdg_agreement_positive_disable_button_bg)
        }
    }

    /**
     * Stores the status, then sets the matching icon as the start drawable of the "check all"
     * label.
     */
    private fun setCheckAllStatus(status: CheckStatus) {
        curCheckStatus = status
        val drawable = when (status) {
            is CheckStatus.UnCheck -> resources?.getDrawable(R.drawable.icon_agreement_checkbox_rectangle_uncheck)
            is CheckStatus.Mid -> resources?.getDrawable(R.drawable.icon_agreement_checkbox_rectangle_check_mid_status)
            is CheckStatus.Checked -> resources?.getDrawable(R.drawable.icon_agreement_checkbox_rectangle_checked)
        }
        val width = UIUtils.dp2px(16f)
        // setCompoundDrawablesRelative uses the drawable's current bounds, so the 16dp square must
        // be set first or the icon would not show at that size.
        drawable?.setBounds(0, 0, width, width)
        tvCheckAll?.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * Ignores the sizes passed in and sets its own per orientation.
     */
    override fun setupDialogSize(dialogWidth: Int, dialogHeight: Int) {
        var dialogWidth = dialogWidth
        var dialogHeight = dialogHeight
        // Landscape uses a fixed 400dp width and nearly the full screen height. Portrait uses
        // nearly the full screen width and a fixed 312dp height; for example a 1080px-wide screen
        // at density 3 gives 1080 − 120 = 960px.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = UIUtils.dp2px(400f)
            dialogHeight = Res.getScreenHeight(activity) - UIUtils.dp2px(48f) // 上下各24dp
        } else {
            dialogWidth = Res.getScreenWidth(activity) - UIUtils.dp2px(40f) // 左右各20dp
            dialogHeight = UIUtils.dp2px(312f)
        }
        super.setupDialogSize(dialogWidth, dialogHeight)
    }

    companion object {

        /**
         * Bundle key for the config; it is written by newInstance and read in initView.
         */
        private const val EXTRA_AGREEMENT_CONFIG = "xd_extra_agreement_config"

        /**
         * The config travels in arguments. The callback is only held in a field; the fragment is
         * retained across its activity's recreation, so the callback stays.
         */
        @JvmStatic
        fun newInstance(agreementConfig: AgreementConfig, callback: AgreementCallback?): KRAgreementDialogFragment {
            return KRAgreementDialogFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable(EXTRA_AGREEMENT_CONFIG, agreementConfig)
                arguments = bundle
                setAgreementCallback(callback)
                // The callback is kept only in a field and not in the arguments, which is why the
                // instance is retained.
                retainInstance = true
            }
        }
    }
}
