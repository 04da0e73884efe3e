/*
 * Bridges Firebase Cloud Messaging to the SDK. getFcmToken wraps the asynchronous token request in
 * an RxJava Single, and onNotificationOpened forwards an opened notification to whichever
 * IFcmPushCallback setNotificationCallback last stored. Opens that arrive before any callback is
 * set are dropped.
 */
package com.xd.sdk.push.global.utils

import com.google.firebase.messaging.FirebaseMessaging
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.global.callback.IFcmPushCallback
import com.google.gson.reflect.TypeToken
import io.reactivex.Single

object FcmHelper {

    private var notificationCallback: IFcmPushCallback? = null

    fun getFcmToken(): Single<String> {
        return Single.create { sub ->
            runCatching {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            XDLogger.w("Fetching FCM registration token failed: ${task.exception}")
                            task.exception?.let { sub.safeOnError(it) }
                            return@addOnCompleteListener
                        }

                        task.result?.let { token ->
                            sub.safeOnSuccess(token)
                        }
                    }
            }.onFailure { t ->
                sub.safeOnError(t)
            }
        }
    }

    fun onNotificationOpened(title: String?, content: String?, extraJson: String?) {
        notificationCallback?.let {
            // Malformed JSON is logged and gives a null map, but the callback is still invoked
            // with the title and content.
            val extraMap: Map<String, String>? =
                extraJson?.let { json ->
                    runCatching {
                        GsonUtils.gson
                            .fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
                    }.onFailure {
                        XDLogger.w("onNotificationOpened failed to parse extraMap: ${it.message}")
                    }.getOrNull()
                }

            it.onOpened(title, content, extraMap)
        }
    }

    fun setNotificationCallback(callback: IFcmPushCallback) {
        // Only one callback is held, so a later call replaces the earlier one.
        notificationCallback = callback
    }
}
