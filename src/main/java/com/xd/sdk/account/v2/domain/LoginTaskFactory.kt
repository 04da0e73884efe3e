/*
 * Maps a login entry type to the AuthTask that runs that provider's third-party authorization.
 * Each call returns a new instance, and any entry type other than TapTap, Steam or Apple raises
 * IllegalArgumentException.
 */
package com.xd.sdk.account.v2.domain

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.auth.AppleAuthImpl
import com.xd.sdk.account.v2.domain.auth.SteamAuthImpl
import com.xd.sdk.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.common.entities.LoginEntryType

object LoginTaskFactory {
    fun createAuthTask(loginEntryType: LoginEntryType): AuthTask {
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> TapTapAuthImpl()
            LoginEntryType.STEAM -> SteamAuthImpl()
            LoginEntryType.APPLE -> AppleAuthImpl()
            else -> throw IllegalArgumentException("unsupported login entry type: $loginEntryType")
        }
    }
}
