package com.xd.sdk.taptap

import org.json.JSONObject

/** Supplies properties added to each tracked event, asked again for every event. */
interface XDTapEventDynamicProperties {
    fun getDynamicProperties(): JSONObject?
}
