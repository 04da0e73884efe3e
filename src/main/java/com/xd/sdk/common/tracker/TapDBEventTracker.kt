package com.xd.sdk.common.tracker

import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.core.analytics.IEventTracker
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import org.json.JSONObject

/**
 * Sends tracking to TapDB through the TapTap SDK wrapper. TapDB has no events of its own for
 * achievements, tutorials, role creation or purchases, so those calls send nothing.
 */
class TapDBEventTracker : IEventTracker {
    override fun setUserId(userId: String) {
        TapSDKWrapper.trackUserId(userId)
    }

    override fun trackAchievement() {}

    override fun trackCompletedTutorial() {}

    override fun trackCreateRole() {}

    override fun trackEvent(eventName: String, params: Map<String, Any>) {
        TapSDKWrapper.trackEvent(eventName, JSONObject(params))
    }

    override fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String
    ) {}

    override fun trackRole(roleInfo: RoleInfo) {
        TapSDKWrapper.trackRole(roleInfo.roleId ?: "", roleInfo.roleName ?: "", roleInfo.roleLevel, roleInfo.serverId ?: "")
    }
}
