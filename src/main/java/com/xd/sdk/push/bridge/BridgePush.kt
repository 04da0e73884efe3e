/*
 * Declares the push operations callable through the bridge service "XDGBridgePush", each exposed
 * under its BridgeMethod name.
 */
package com.xd.sdk.push.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeService

@Keep
@BridgeService("XDGBridgePush")
interface BridgePush : IBridgeService {

    /**
     * The callback defaults to null, so callers can skip it when they do not need the permission
     * result.
     */
    @BridgeMethod("requestPermission")
    fun requestPermission(activity: Activity?, callback: IBridgeCallback? = null)

    @BridgeMethod("setPushCallback")
    fun setPushCallback(callback: IBridgeCallback?)
}
