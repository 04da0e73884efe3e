/*
 * Handles the "trackEvent" bridge call by parsing an event name and an optional eventsMap object
 * from JSON and passing them to XDGCommon.trackEvent. Nothing is ever sent back through the callback,
 * and invalid JSON is dropped silently.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.common.XDGCommon
import org.json.JSONObject

/**
 * @describe  track 埋点上报
 */
class TrackWebFunction : IWebFunction {
    override fun getName(): String = "trackEvent"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        runCatching {
            //  {"trackEvent":"","eventsMap":{"k":"v"}}
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val trackEvent = jsonObject.optString("trackEvent")
            if (trackEvent.isEmpty()) {
                XDLogger.w("trackEvent eventName is empty")
                // onSuccess is inline, so this return leaves handler itself and no event is
                // tracked.
                return
            }
            val eventsMap = jsonObject.optJSONObject("eventsMap")
            val params = hashMapOf<String, Any>()
            // A missing eventsMap leaves params empty, and the event is still tracked.
            eventsMap?.keys()?.forEach {
                params[it] = eventsMap.get(it)
            }
            XDGCommon.trackEvent(trackEvent, params)
        }
    }
}
