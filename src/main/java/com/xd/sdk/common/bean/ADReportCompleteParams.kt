package com.xd.sdk.common.bean

/** Body of the report-complete call: the user and the client ids. */
class ADReportCompleteParams(
    val accountId: String?,
    val clientId: String?,
    val tdsClientId: String?,
)
