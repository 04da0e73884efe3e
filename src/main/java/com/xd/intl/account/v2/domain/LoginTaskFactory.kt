/*
 * Maps a login entry type to the AuthTask that performs that sign-in, and for TAP_TAP chooses
 * between two TapTap implementations based on the current config.
 */
package com.xd.intl.account.v2.domain

import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.AppleAuthImpl
import com.xd.intl.account.v2.domain.auth.SteamAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapPreApproveImpl
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDConfigManager

object LoginTaskFactory {

    fun createAuthTask(loginEntryType: LoginEntryType): AuthTask {
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> {
                // Post-auth mode, or a permission list of only basic_info, selects TapTapAuthImpl;
                // any other TapTap setup uses TapTapPreApproveImpl.
                if (XDConfigManager.getInstance().xdConfig.enableTapPostAuth
                    || TapOneKeySignInHelper.isSingleBasicInfoPermission()
                ) {
                    TapTapAuthImpl()
                } else {
                    TapTapPreApproveImpl()
                }
            }

            // Types other than TAP_TAP, STEAM and APPLE throw IllegalArgumentException.
            LoginEntryType.STEAM -> SteamAuthImpl()
            LoginEntryType.APPLE -> AppleAuthImpl()
            else -> throw IllegalArgumentException("unsupported login entry type: $loginEntryType")
        }
    }

}
