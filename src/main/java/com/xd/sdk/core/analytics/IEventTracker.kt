/*
 * Declares what each analytics backend must accept: a user id, three milestone events without
 * parameters, named events with parameters, purchases given as strings, and role info.
 */
package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo
import org.json.JSONException

/** One analytics backend that EventTrackerManager forwards every tracking call to. */
interface IEventTracker {
    fun setUserId(userId: String)

    fun trackAchievement()

    fun trackCompletedTutorial()

    fun trackCreateRole()

    fun trackEvent(eventName: String, params: Map<String, Any>)

    fun trackPurchaseEvent(orderId: String, productId: String, revenue: String, currency: String, quantity: String)

    @Throws(JSONException::class)
    fun trackRole(roleInfo: RoleInfo)
}
