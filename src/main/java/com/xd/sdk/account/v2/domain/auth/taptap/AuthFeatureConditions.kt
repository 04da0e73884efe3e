package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager

/** True when the config lets TapTap authorize after login, so no confirm dialog comes first. */
fun isTapTapPostAuthEnable(): Boolean = XDConfigManager.getInstance().xdConfig?.enableTapPostAuth == true

/** True when the CN one-key phone sign-in service is registered and says it can run here. */
fun isAliPhoneAuthEnvAvailable(): Boolean = try {
    IscServiceManager.getService("XDThirdLoginCN").getMethod("isEnvAvailable").call() == true
} catch (e: IscException) {
    false
}
