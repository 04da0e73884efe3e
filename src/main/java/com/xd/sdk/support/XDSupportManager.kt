package com.xd.sdk.support

import android.app.Activity
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.toQueryParameterMap
import com.xd.sdk.common.utils.GUIDHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.support.ui.XDSupportDialogFragment

/**
 * The support module's shared state. A player who is not logged in is known to support by the
 * device id.
 */
class XDSupportManager private constructor() {
    val anonymousId: String
        get() = GUIDHelper.getUID() ?: ""

    /**
     * Opens the support page: the article id is its path, the role's fields and the order info
     * its user params.
     */
    fun openCustomerService(activity: Activity, roleInfo: RoleInfo, articleId: String?, orderInfo: Map<String, Any>?) {
        val params = roleInfo.toQueryParameterMap() + (orderInfo?.let { mapOf("orderInfo" to it) } ?: emptyMap())
        XDSupportDialogFragment.newInstance(GlobalUserStore.INSTANCE.currentXDUser != null, articleId, GsonUtils.obj2Json(params))
            .show(activity.fragmentManager, XDSupportDialogFragment.TAG)
    }

    companion object {
        private val INSTANCE = XDSupportManager()

        @JvmStatic
        fun getInstance(): XDSupportManager = INSTANCE
    }
}
