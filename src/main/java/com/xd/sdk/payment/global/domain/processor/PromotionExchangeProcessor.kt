package com.xd.sdk.payment.global.domain.processor

import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.payment.global.internal.PaymentSession
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Asks the user to claim the promotion purchase found for the session's product: confirm claims
 * it, the other button, close or back decline. The dialog is shown on the main thread.
 */
class PromotionExchangeProcessor {

    fun process(session: PaymentSession): Single<PromotionResult> = Single.create<PromotionResult> { emitter ->
        val activity = session.activity
        if (activity == null || ActivityUtils.isActivityNotAlive(activity)) {
            emitter.onSuccess(PromotionResult.Error("activity is not alive"))
            return@create
        }
        val decline = { emitter.onSuccess(PromotionResult.UserCanceled) }
        XDCommonDialog.newInstance(
            Res.getStringValue(activity, "tds_promotion_exchange_title"),
            Res.getStringValue(activity, "tds_promotion_exchange_desc"),
            false,
            Res.getStringValue(activity, "tds_cancel_claim"),
            Res.getStringValue(activity, "tds_button_confirm"),
            decline,
            decline
        ) {
            emitter.onSuccess(PromotionResult.Confirmed)
            false
        }.show(activity.fragmentManager, XDCommonDialog.TAG)
    }.subscribeOn(AndroidSchedulers.mainThread())
}
