/*
 * Exposes the BridgeCommon interface by forwarding each call to one CommonImpl instance. The only
 * work done here is turning each IBridgeCallback into a Kotlin function that hands the JSON result
 * string to onResult.
 */
package com.xd.sdk.common.bridge

import android.app.Activity

import com.xd.sdk.enginebridge.IBridgeCallback

import org.json.JSONException
import org.json.JSONObject

class BridgeCommonImpl : BridgeCommon {

    /**
     * Created once per bridge object and kept for its lifetime, so every call on this instance
     * reaches the same delegate.
     */
    private val _impl: Common = CommonImpl()
    override fun customerId(customerId: String?) {
        _impl.customerId(customerId)
    }

    override fun initSDK(activity: Activity?, param: JSONObject?, callback: IBridgeCallback?) {
        // A null callback stays null rather than becoming a no-op lambda, so the delegate can
        // still tell that no callback was given.
        _impl.initSDK(activity, param, callback?.let { cb -> { result: String -> cb.onResult(result) } })
    }

    override fun openWebPage(activity: Activity?, url: String?, callback: IBridgeCallback?) {
        _impl.openWebPage(activity, url, callback?.let { cb -> { result: String -> cb.onResult(result) } })
    }

    override fun preloadWebPage(activity: Activity?, url: String?) {
        _impl.preloadWebPage(activity, url)
    }

    override fun setLanguage(lang: Int) {
        _impl.setLanguage(lang)
    }

    override fun storeReview(activity: Activity?) {
        _impl.storeReview(activity)
    }

    override fun trackEvent(eventName: String?, propertiesJsonStr: String?) {
        _impl.trackEvent(eventName, propertiesJsonStr)
    }

    @Throws(JSONException::class)
    override fun trackRole(param: JSONObject?) {
        _impl.trackRole(param)
    }
}
