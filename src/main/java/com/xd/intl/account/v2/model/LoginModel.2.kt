/*
 * Turns a session-token Single into one that emits the given user, first creating a TDS user when
 * needed.
 */
package com.xd.intl.account.v2.model

import com.xd.intl.account.entity.TapSessionToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single

fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // The token Single is only subscribed when the TDS user class exists and its id differs from
    // this user's id.
    val newSingle = if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {
        flatMap { result ->
            TapSDKHelper.createTDSUserWithSessionToken(result.sessionToken, xdgUser.id)
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }
    } else {
        Single.just(xdgUser)
    }

    return newSingle
}
