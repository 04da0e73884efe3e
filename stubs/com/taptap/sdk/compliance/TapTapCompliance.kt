// Stand-in for the maker's SDK 4 anti-addiction (compliance) module. Only the members the tree
// calls. Answers plainly, as for a verified adult player: startup reports login success (500),
// exit reports exited (1000), no payment is limited.
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.TapTapAntiAddictionWallowResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback

interface TapTapComplianceCallback {
    fun onCallback(code: Int, message: String, wallowResult: TapTapAntiAddictionWallowResult?)
    fun onTick()
    fun onProtectFunction(showTop: Boolean, web: Boolean): Boolean
    fun supportPayLimit(): Boolean
}

object TapTapCompliance {
    @Volatile
    private var callback: TapTapComplianceCallback? = null

    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        this.callback = callback
    }

    fun startup(activity: Activity, userId: String) {
        callback?.onCallback(500, "login success", null)
    }

    fun exit() {
        callback?.onCallback(1000, "exited", null)
    }

    fun checkPaymentLimit(activity: Activity, amount: Int, callback: TapTapCallback<CheckPaymentResult>) {
        callback.onSuccess(CheckPaymentResult(true, ""))
    }
}
