/*
 * Gives Java and Kotlin callers static SDK entry points, many of which pass straight through to
 * the shared XDCommonCore instance. Null arguments are replaced before delegating: a null URL
 * becomes an empty string, a null event map an empty map, and a null role a role built with no
 * values set. Agreement calls go to AgreementManager, and the region lookup goes to IpApiManager,
 * which falls back to a cached region and then the device's own. Push switches go to
 * FirebaseConfigManager, keyed by the signed-in user's id.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context

import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.firebase.FirebaseConfigManager
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.SubAgreement
import com.xd.sdk.common.net.IpApiManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.LocationUtils
import com.xd.sdk.core.utils.LifeUtil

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
        // A null URL reaches the core as an empty string, so the core alone decides what opening
        // an empty address does.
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
        // The JSONException is declared so Java callers must handle it. A null role is replaced by
        // one built from a fresh builder with nothing set.
        XDCommonCore.instance.trackRole(info ?: RoleInfo.newBuilder().build())
    }

    /** Replaces leaving the process when the user declines the agreement. */
    @JvmStatic
    fun setExitHandler(exitCallback: IExitCallback?) {
        AgreementManager.instance.mExitCallback = exitCallback
    }

    @JvmStatic
    fun getAgreementList(): List<SubAgreement> = AgreementManager.instance.getAgreementList()

    /** The IP region; when the request fails, the cached region, else the device's own. No error is passed on. */
    @JvmStatic
    fun getRegionInfo(callback: Callback<XDGRegionInfo>) {
        IpApiManager.fetchIpRegionInfo(object : NetworkObserver<XDGRegionInfo>() {
            // On success the error argument is always null.
            override fun onRequestSuccess(data: XDGRegionInfo) = callback.onCallback(data, null)

            // The elvis operator means LocationUtils is asked only when no cached region exists.
            override fun onRequestFailure(networkError: NetworkError) = callback.onCallback(
                LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParam(LifeUtil.getApp()), null)
        })
    }

    // Push switches are kept per user; with no user signed in they read false and are not written.
    private fun currentUserId(): String? = GlobalUserStore.INSTANCE.currentXDUser?.id?.takeIf { it.isNotEmpty() }

    /**
     * An id that is null or empty counts as no user, so these reads return false without asking
     * FirebaseConfigManager.
     */
    @JvmStatic
    fun isCurrentUserPushServiceEnable(): Boolean =
        currentUserId()?.let { FirebaseConfigManager.getInstance().isFirebaseMessageEnabled(it) } ?: false

    /**
     * The day switch is read on its own and does not depend on the main push switch.
     */
    @JvmStatic
    fun isCurrentUserDayPushServiceEnable(): Boolean =
        currentUserId()?.let { FirebaseConfigManager.getInstance().isFirebaseKrDayMessageEnabled(it) } ?: false

    /**
     * Like the day switch, the night switch is its own stored value.
     */
    @JvmStatic
    fun isCurrentUserNightPushServiceEnable(): Boolean =
        currentUserId()?.let { FirebaseConfigManager.getInstance().isFirebaseKrNightMessageEnabled(it) } ?: false

    @JvmStatic
    fun setCurrentUserPushServiceEnable(enable: Boolean) {
        // With no usable user id the call does nothing. A value set before sign-in is dropped, not
        // saved for later.
        currentUserId()?.let { FirebaseConfigManager.getInstance().enableFirebaseMessage(it, enable) }
    }
}
