package com.xd.sdk.common

import android.app.Activity
import android.content.Context

import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo

import org.json.JSONException

object XDGCommon {

    @JvmStatic
    fun getSDKVersionName(): String {
        return "7.7.0 ( 7070000 )"
    }

    @JvmStatic
    fun storeReview(context: Context) {
        XDCommonCore.instance.storeReview(context)
    }

    @JvmStatic
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        XDCommonCore.instance.initSDK(activity, initParams, callback)
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return XDCommonCore.instance.isInitialized()
    }

    @JvmStatic
    fun openWebPage(activity: Activity, url: String?, callback: WebActionCallback?) {
        XDCommonCore.instance.openWebPage(activity, url ?: "", callback)
    }

    @JvmStatic
    fun preloadWebPage(activity: Activity, url: String?) {
        XDCommonCore.instance.preloadWebPage(activity, url ?: "")
    }

    @JvmStatic
    fun setLanguage(language: Int) {
        XDCommonCore.instance.setLanguage(language)
    }

    @JvmStatic
    fun setAFCustomerId(customerId: String) {
        XDCommonCore.instance.setAFCustomerId(customerId)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, map: Map<String, Any>? = null) {
        XDCommonCore.instance.trackEvent(eventName, map ?: emptyMap<String, Any>())
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun trackRole(info: RoleInfo?) {
        XDCommonCore.instance.trackRole(info ?: RoleInfo.newBuilder().build())
    }
}
