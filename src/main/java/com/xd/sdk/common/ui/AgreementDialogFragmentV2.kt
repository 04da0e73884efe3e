/*
 * Shows the agreement: title, summary (HTML whose links open in the browser), prompt, one check
 * box per option bound to the option's isSelected, and the agree and disagree buttons, with an
 * agree-all box when the config names one. Agree answers true once every required option is
 * ticked; the day and night push options are optional, every other option is required. Disagree
 * answers false. The back key does not close it: the user must choose.
 */
package com.xd.sdk.common.ui

import android.content.res.ColorStateList
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.xd.sdk.common.R
import com.xd.sdk.common.entities.AgreementConfigV2Wrapper
import com.xd.sdk.core.ui.BaseDialogFragment

class AgreementDialogFragmentV2 : BaseDialogFragment() {
    companion object {
        /** Options the user may leave unticked (see AgreementManager's KR options). */
        private val OPTIONAL_OPTIONS = setOf("dayPush", "nightPush")

        /**
         * The config and the callback are kept in fields; the fragment is retained across its
         * activity's recreation, so both stay. A copy restored without them closes itself.
         */
        @JvmStatic
        fun newInstance(
            config: AgreementConfigV2Wrapper,
            callback: (Boolean) -> Unit
        ): AgreementDialogFragmentV2 = AgreementDialogFragmentV2().apply {
            this.config = config
            this.callback = callback
            retainInstance = true
        }
    }

    private var config: AgreementConfigV2Wrapper? = null
    private var callback: ((Boolean) -> Unit)? = null
    private val optionBoxes = mutableListOf<CheckBox>()
    private var cbAgreeAll: CheckBox? = null
    private var btnAgree: Button? = null

    override fun getLayoutResId(): Int = R.layout.xdg_dialog_agreement_v2

    override fun initView(view: View) {
        val config = config ?: run {
            dismissAllowingStateLoss()
            return
        }
        // A view made again after recreation gets its own boxes.
        optionBoxes.clear()
        view.findViewById<TextView>(R.id.tv_agreement_title)?.showText(config.title)
        view.findViewById<TextView>(R.id.tv_agreement_summary)?.apply {
            showText(HtmlCompat.fromHtml(config.summary ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.tv_agreement_prompt)?.showText(config.prompt)

        val accent = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.xdg_dialog_accent))
        val textColor = ContextCompat.getColor(view.context, R.color.xdg_dialog_text)
        val llOptions = view.findViewById<LinearLayout>(R.id.ll_agreement_options)
        config.options?.forEach { option ->
            val box = CheckBox(view.context).apply {
                text = option.text
                setTextColor(textColor)
                buttonTintList = accent
                isChecked = option.isSelected
                setOnCheckedChangeListener { _, checked ->
                    option.isSelected = checked
                    refreshState()
                }
            }
            llOptions?.addView(box)
            optionBoxes.add(box)
        }

        // Ticking agree-all ticks every option, unticking it clears them all.
        cbAgreeAll = view.findViewById<CheckBox>(R.id.cb_agreement_all)?.apply {
            showText(config.agreeAll)
            setOnClickListener { val all = isChecked; optionBoxes.forEach { box -> box.isChecked = all } }
        }
        btnAgree = view.findViewById<Button>(R.id.btn_agreement_agree)?.apply {
            text = config.agree
            setOnClickListener { if (isRequiredTicked()) finish(true) }
        }
        view.findViewById<Button>(R.id.btn_agreement_disagree)?.apply {
            text = config.disagree
            setOnClickListener { finish(false) }
        }
        refreshState()
    }

    private fun isRequiredTicked(): Boolean =
        config?.options.orEmpty().all { it.isSelected || it.name in OPTIONAL_OPTIONS }

    private fun refreshState() {
        btnAgree?.isEnabled = isRequiredTicked()
        cbAgreeAll?.isChecked = optionBoxes.all { it.isChecked }
    }

    private fun finish(agreed: Boolean) {
        dismissAllowingStateLoss()
        callback?.invoke(agreed)
    }

    /** Empty text hides the view. */
    private fun TextView.showText(value: CharSequence?) {
        text = value
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onDialogBackPressed() {
        // Ignored: the agreement is answered only by its buttons.
    }
}
