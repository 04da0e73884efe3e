/*
 * Login outcome: token JSON on success, nothing on cancel, a possibly null cause on error.
 */
package com.xd.sdk.taptap.wrapper

import org.json.JSONObject

/** TapTap 登录调用结果。 */
sealed interface LoginResult {
    data class Success(val tokenJson: JSONObject) : LoginResult
    object Cancel : LoginResult
    data class Error(val throwable: Throwable?) : LoginResult
}
