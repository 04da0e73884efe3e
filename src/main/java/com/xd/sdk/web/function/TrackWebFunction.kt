/*
 * Forwards an analytics event from the page to XDGCommon.trackEvent. The event name comes from
 * "trackEvent" and the parameters from the "eventsMap" object. The callback is never called, and
 * bad JSON is dropped without a log because there is no failure branch.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class TrackWebFunction : IWebFunction {

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val eventName = it.optString("trackEvent")
            if (eventName.isEmpty()) {
                XDLogger.w("trackEvent eventName is empty")
                // This returns from handler itself, so the event is not tracked.
                return
            }
            // A missing "eventsMap", or one that is not an object, gives null, and the event is
            // then tracked with an empty map.
            val jsonObject = it.optJSONObject("eventsMap")
            val map = HashMap<String, Any>()
            // Values are copied as org.json holds them, so nested objects stay JSONObject or
            // JSONArray.
            jsonObject?.keys()?.forEach { key ->
                map[key] = jsonObject.get(key)
            }
            XDGCommon.trackEvent(eventName, map)
        }
    }

    override fun getName(): String = "trackEvent"

}
