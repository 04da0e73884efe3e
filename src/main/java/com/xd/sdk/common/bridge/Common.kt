package com.xd.sdk.common.bridge

import android.app.Activity

import org.json.JSONException
import org.json.JSONObject

/**
 * The common module's calls with JSON in and JSON text out, for the engine bridge.
 */
interface Common {
    fun customerId(customerId: String?)

    fun initSDK(activity: Activity?, param: JSONObject?, callback: ((String) -> Unit)?)

    fun openWebPage(activity: Activity?, url: String?, callback: ((String) -> Unit)?)

    fun preloadWebPage(activity: Activity?, url: String?)

    fun setLanguage(lang: Int)

    fun storeReview(activity: Activity?)

    fun trackEvent(eventName: String?, propertiesJsonStr: String?)

    @Throws(JSONException::class)
    fun trackRole(param: JSONObject?)
}
