package com.xd.sdk.common.bean

/** The callback host's answer to report-complete. */
data class ADReportCompleteResult(
    val isSuccess: Boolean = false,
    val userId: String? = null,
    val tClientId: String? = null,
)
