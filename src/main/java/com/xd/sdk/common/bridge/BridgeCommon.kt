/*
 * Declares the common module's engine-facing operations for the bridge. The BridgeService
 * annotation names the service and each BridgeMethod annotation names the call the engine uses.
 * Operations that answer later, such as SDK init and opening a web page, take an IBridgeCallback,
 * and the others return nothing.
 */
package com.xd.sdk.common.bridge

import android.app.Activity

import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeService

import org.json.JSONException
import org.json.JSONObject

/**
 * The common module's operations callable through the bridge service "XDGBridgeCommon", each
 * under its BridgeMethod name.
 */
@BridgeService("XDGBridgeCommon")
interface BridgeCommon : IBridgeService {
    @BridgeMethod("customerId")
    fun customerId(customerId: String?)

    @BridgeMethod("initSDK")
    fun initSDK(activity: Activity?, param: JSONObject?, callback: IBridgeCallback?)

    @BridgeMethod("openWebPage")
    fun openWebPage(activity: Activity?, url: String?, callback: IBridgeCallback?)

    @BridgeMethod("preloadWebPage")
    fun preloadWebPage(activity: Activity?, url: String?)

    @BridgeMethod("setLanguage")
    fun setLanguage(lang: Int)

    @BridgeMethod("storeReview")
    fun storeReview(activity: Activity?)

    /**
     * The event's properties arrive as JSON text, not as a parsed object.
     */
    @BridgeMethod("trackEvent")
    fun trackEvent(eventName: String?, propertiesJsonStr: String?)

    /**
     * Reading the role fields from param may raise JSONException, which is passed on to the
     * caller.
     */
    @BridgeMethod("trackRole")
    @Throws(JSONException::class)
    fun trackRole(param: JSONObject?)
}
