package com.xd.sdk.common.utils

import com.xd.sdk.core.utils.SP

/** The guest id an older SDK version saved on this device, if any. */
object OldSdkGuestIDHelper {
    private const val OLD_SP_NAME = "xd_guest_sp"
    private const val KEY_GUEST_ID = "guest_id"

    @JvmStatic
    fun getOldGuestID(): String? = SP.getSP(OLD_SP_NAME).getString(KEY_GUEST_ID, null)
}
