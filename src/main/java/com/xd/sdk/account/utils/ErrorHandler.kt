package com.xd.sdk.account.utils

import android.app.Activity
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

/**
 * The dialogs for login errors that the user must read or act on: account conflicts, an account
 * in its deletion cooling-off period, and a missing real-name verification.
 */
object ErrorHandler {

    /**
     * 40021 (email not verified), 40901 and 40902 (the email belongs to another account): a
     * notice built from the error's data. Its button runs onConfirm; then, or on close, onDismiss.
     */
    fun handleAccountError(activity: Activity, error: NetworkError, onConfirm: () -> Unit, onDismiss: () -> Unit) {
        val data = error.errorDataMap
        val loginType = data?.get("loginType") as? String ?: ""
        val email = data?.get("email") as? String ?: ""
        val conflicts = runCatching {
            val array = JSONArray(data?.get("conflicts")?.toString())
            (0 until array.length()).joinToString("/") { array.getJSONObject(it).optString("loginType") }
        }.getOrDefault("")
        val (title, content) = when (error.bizCode) {
            40021 -> Res.getStringValue(activity, "xdg_email_not_verified") to
                    Res.getStringValue(activity, "xdg_user_email_not_verified_tips", loginType, email, loginType)
            40901 -> Res.getStringValue(activity, "xdg_account_exist") to
                    Res.getStringValue(activity, "xdg_user_email_conflict_tips", loginType, email, conflicts)
            else -> Res.getStringValue(activity, "xdg_account_exist") to
                    Res.getStringValue(activity, "xdg_user_email_login_type_conflict_tips", loginType, email, loginType, conflicts)
        }
        XDCommonDialog.newInstance(
            title, content, false, "", Res.getStringValue(activity, "xdg_already_known"), onDismiss, null
        ) {
            onConfirm()
            onDismiss()
            false
        }.show(activity.fragmentManager, XDCommonDialog.TAG)
    }

    /**
     * 40311: the account is being deleted. Restoring it cancels the deletion and runs onRetry;
     * leaving, or a failed restore, runs onFail.
     */
    fun handleCancellationCoolingOffPeriodError(activity: Activity, error: NetworkError, onFail: () -> Unit, onRetry: () -> Unit) {
        XDCommonDialog.newInstance(
            Res.getStringValue(activity, "xdg_account_cancellation_cooling_off_title"),
            error.detailMsg ?: error.errorMsg ?: "",
            false,
            Res.getStringValue(activity, "xdg_common_cancel"),
            Res.getStringValue(activity, "xdg_account_cancellation_restore"),
            onFail,
            onFail
        ) {
            AccountApiManager.cancelDeleteAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<Boolean>() {
                    override fun onRequestSuccess(data: Boolean) {
                        if (data) onRetry() else onFail()
                    }

                    override fun onRequestFailure(networkError: NetworkError) = onFail()
                })
            false
        }.show(activity.fragmentManager, XDCommonDialog.TAG)
    }

    /**
     * 40312: the user has not passed real-name verification. Retry runs onRetry after the user
     * has verified elsewhere; closing runs onFail.
     */
    fun handleUnrealNameError(activity: Activity, errorData: Map<String, Any?>?, onFail: () -> Unit, onRetry: () -> Unit) {
        XDCommonDialog.newInstance(
            Res.getStringValue(activity, "xdg_real_name_title"),
            errorData?.get("message") as? String ?: Res.getStringValue(activity, "xdg_real_name_tips"),
            false,
            Res.getStringValue(activity, "xdg_common_cancel"),
            Res.getStringValue(activity, "xdg_common_retry"),
            onFail,
            onFail
        ) {
            onRetry()
            false
        }.show(activity.fragmentManager, XDCommonDialog.TAG)
    }
}
