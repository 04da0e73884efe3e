/*
 * Passes event-reporting calls for common, device and user properties straight through to
 * TapTapEvent, and keeps no state of its own. Only registerDynamicProperties does more than pass
 * arguments along. It wraps the caller's XDTapEventDynamicProperties in TapTapEvent's own callback
 * interface, and passes null through unchanged.
 */
package com.xd.sdk.taptap

import com.taptap.sdk.core.TapTapEvent

import org.json.JSONObject

/**
 * TapTap 事件上报能力封装 wrapper。
 *
 * 说明：
 * - 只做接口透传，全部调用直接转发给 TapTapEvent。
 */
object XDTapEvent {
    /** 注册动态公共属性；传入 null 时清除已注册的动态属性。 */
    @JvmStatic
    fun registerDynamicProperties(dynamicProperties: XDTapEventDynamicProperties?) {
        if (dynamicProperties == null) {
            TapTapEvent.registerDynamicProperties(null)
            return
        }
        // The adapter keeps a reference to the caller's object and asks it for a value on every
        // getDynamicProperties call, instead of reading one result once at registration.
        TapTapEvent.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
            override fun getDynamicProperties(): JSONObject? {
                return dynamicProperties.getDynamicProperties()
            }
        })
    }

    @JvmStatic
    fun addCommon(obj: JSONObject?) = TapTapEvent.addCommon(obj)

    /**
     * The single-name form calls the same TapTapEvent.clearCommonProperties entry point as the
     * vararg overload below.
     */
    @JvmStatic
    fun clearCommonProperty(name: String) = TapTapEvent.clearCommonProperties(name)

    @JvmStatic
    fun clearCommonProperties(vararg names: String) = TapTapEvent.clearCommonProperties(*names)

    @JvmStatic
    fun clearAllCommonProperties() = TapTapEvent.clearAllCommonProperties()

    /**
     * This goes to the name/value overload of TapTapEvent.addCommon, not the JSONObject overload
     * used by addCommon(obj).
     */
    @JvmStatic
    fun addCommonProperty(name: String, o: Any?) = TapTapEvent.addCommon(name, o)

    @JvmStatic
    fun deviceUpdate(obj: JSONObject?) = TapTapEvent.deviceUpdate(obj)

    @JvmStatic
    fun deviceInitialize(obj: JSONObject?) = TapTapEvent.deviceInitialize(obj)

    @JvmStatic
    fun deviceAdd(obj: JSONObject?) = TapTapEvent.deviceAdd(obj)

    @JvmStatic
    fun userUpdate(obj: JSONObject?) = TapTapEvent.userUpdate(obj)

    @JvmStatic
    fun userInitialize(obj: JSONObject?) = TapTapEvent.userInitialize(obj)

    @JvmStatic
    fun userAdd(obj: JSONObject?) = TapTapEvent.userAdd(obj)
}
