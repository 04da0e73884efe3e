/*
 * Forwards each analytics call to every registered IEventTracker, in registration order. Trackers
 * are added through addTracker, or through init, which appends a TapDB tracker when the loaded
 * config enables it. Each method passes its arguments on unchanged, and with no trackers
 * registered every call does nothing.
 */
package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.tracker.TapDBEventTracker
import com.xd.intl.common.utils.XDConfigManager
import org.json.JSONException

object EventTrackerManager {
    /**
     * Duplicates are not checked, so calling init twice registers two TapDB trackers and each
     * event is sent twice.
     */
    private val dataTrackers = ArrayList<IEventTracker>()

    fun addTracker(dataTracker: IEventTracker){
        dataTrackers.add(dataTracker)
    }

    fun init(){
        // A null anywhere in this config chain skips registration without any error.
        XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.let {
            if (it.enable) {
                dataTrackers.add(TapDBEventTracker())
            }
        }


    }

    fun setUserId(userId : String) {
        dataTrackers.forEach {
            it.setUserId(userId)
        }
    }

    fun trackAchievement() {
        dataTrackers.forEach {
            it.trackAchievement()
        }
    }

    fun trackCompletedTutorial() {
        dataTrackers.forEach {
            it.trackCompletedTutorial()
        }
    }

    fun trackCreateRole() {
        dataTrackers.forEach {
            it.trackCreateRole()
        }
    }

    fun trackEvent(eventName: String, params: Map<String, Any>) {
        dataTrackers.forEach {
            it.trackEvent(eventName, params)
        }
    }

    fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String,
    ) {
        dataTrackers.forEach {
            it.trackPurchaseEvent(orderId, productId, revenue, currency, quantity)
        }
    }

    /**
     * A JSONException from one tracker ends the loop, so trackers after it never receive the role.
     */
    @Throws(JSONException::class)
    fun trackRole(roleInfo: RoleInfo){
        dataTrackers.forEach {
            it.trackRole(roleInfo)
        }
    }
}
