/*
 * Runs an OTP login step as an RxJava Single. Each subscription builds a new
 * OtpLoginDialogFragment for the given OtpType and shows it on the activity. The dialog's listener
 * then ends the Single once, with the value or an error.
 */
package com.xd.sdk.account.v2.domain.otp

import android.app.Activity
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.sdk.account.v2.ui.otp.OtpType
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

internal class OtpLoginImpl<T : Any>(private val otpType: OtpType) : OtpTask<T> {

    override fun process(activity: Activity): Single<T> {
        return Single.create<T> { emitter ->
            val otpDialogFragment = OtpLoginDialogFragment.newInstance(otpType,
                object : OtpLoginDialogFragment.OnOtpResultListener {
                    override fun onResult(result: Result<*>) {
                        // After the subscriber disposes, late dialog results are only logged and
                        // dropped instead of reaching the emitter.
                        if (emitter.isDisposed) {
                            XDLogger.w("OtpLogin emitter is disposed")
                            return
                        }

                        // A success without a value is reported as an unknown failure
                        if (result.isSuccess) {
                            val value = result.getOrNull()
                            if (value != null) {
                                @Suppress("UNCHECKED_CAST")
                                emitter.onSuccess(value as T)
                                return
                            }
                        }
                        // If a failure carries no exception, UnknownException is used so the
                        // Single still ends in an error.
                        emitter.onError(result.exceptionOrNull()
                            ?: LoginException.UnknownException(
                                "OtpLogin failed with unknown exception"))

                    }
                })

            // If the dialog is not shown here, no listener call follows, so the Single ends in
            // an error instead.
            if (!activity.isFinishing && !otpDialogFragment.isAdded) {
                otpDialogFragment.show(activity.fragmentManager, "EmailOtpDialogFragment")
            } else {
                emitter.onError(LoginException.UnknownException(
                    "OtpLogin dialog could not be shown"))
            }
        }.subscribeOn(AndroidSchedulers.mainThread()) // the dialog is shown on the main thread, whatever the caller subscribes on
    }
}
