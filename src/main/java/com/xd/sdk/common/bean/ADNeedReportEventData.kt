package com.xd.sdk.common.bean

/** The ad events the callback host wants reported, and the seconds until the next poll (0: none). */
class ADNeedReportEventData(
    val interval: Long = 0,
    val events: List<ADReportEvent>? = null,
)
