package com.xd.sdk.account.v2.base

import android.app.Fragment
import android.content.Intent
import com.xd.sdk.account.v2.domain.model.UnionToken
import io.reactivex.Single

/**
 * One third-party authorization (TapTap, Steam, Apple) run from an AuthFragment; it yields the
 * UnionToken that union login or union bind sends to the server.
 */
interface AuthTask {
    fun authorize(fragment: Fragment): Single<UnionToken>

    /** The fragment's activity results, for tasks that start an activity for a result. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
