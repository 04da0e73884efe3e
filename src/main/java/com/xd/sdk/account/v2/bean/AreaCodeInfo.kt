/*
 * Describes one selectable region with its phone area code; isSelected starts false and can
 * change.
 */
package com.xd.sdk.account.v2.bean

import com.google.gson.annotations.Expose

data class AreaCodeInfo(
        val region: String?,
        val regionName: String?,
        val areaCode: String?,
        val areaCodeName: String?,
        // 默认为false
        @Expose var isSelected: Boolean = false
)
