package com.xd.sdk.common.bean

/** One ad event to report: its name and parameters. */
class ADReportEvent(
    val eventName: String? = null,
    val paramsMap: Map<String, Any>? = null,
)
