/*
 * Shows a tips dialog whose message and two buttons take localized strings from Res. Every way out
 * of the dialog reports a boolean to the listener handed to newInstance. The disagree button and a
 * back press report false, and the check-protocol button reports true. The listener is held only
 * in a field set by newInstance, so without one, clicks still dismiss the dialog but report
 * nothing.
 */
package com.xd.intl.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.common.utils.Res

class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    private var buttonClickListener: IButtonClickListener? = null

    companion object {
        const val TAG = "UncheckAgreementTipsDialogFragment"

        fun newInstance(listener: IButtonClickListener?): UncheckAgreementTipsDialogFragment {
            val fragment = UncheckAgreementTipsDialogFragment()
            fragment.buttonClickListener = listener
            return fragment
        }
    }

    interface IButtonClickListener {
        fun onButtonClick(isPositiveButton: Boolean)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_agreement_disagree_tips
    }

    override fun initView(view: View) {
        // Each view is looked up as optional, so a missing id only leaves that part unset.
        view.findViewById<TextView>(R.id.tv_tips)?.let {
            it.text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_content")
            // Lets a long message scroll inside the text view.
            it.movementMethod = ScrollingMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.btn_disagree)?.let {
            it.text =
                Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_negative_button")
            it.setOnClickListener {
                buttonClickListener?.onButtonClick(false)
                // Dismisses after the callback and allows state loss, so a click that arrives
                // after the host has saved its state does not throw.
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.btn_check_protocol)?.let {
            it.text =
                Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_positive_button")
            it.setOnClickListener {
                buttonClickListener?.onButtonClick(true)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        buttonClickListener?.onButtonClick(false)
        super.onDialogBackPressed()
    }
}
