package com.xd.sdk.common.bean

/** Whether the callback host wants an event (e.g. "charge") reported. */
class CheckADReportStatus(
    val needReport: Boolean = false,
)
