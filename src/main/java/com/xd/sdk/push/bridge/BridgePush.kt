/*
 * Declares the push operations callable through the bridge service "XDGBridgePush", each exposed
 * under its BridgeMethod name.
 */
package com.xd.sdk.push.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeService

@Keep
@BridgeService("XDGBridgePush")
interface BridgePush : IBridgeService {

    /**
     * The callback defaults to null, so callers can skip it when they do not need the permission
     * result.
     */
    @BridgeMethod("requestPermission")
    fun requestPermission(activity: Activity?, callback: BridgeCallback? = null)

    @BridgeMethod("setPushCallback")
    fun setPushCallback(callback: BridgeCallback?)
}
