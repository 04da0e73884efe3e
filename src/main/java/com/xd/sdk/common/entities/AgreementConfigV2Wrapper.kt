package com.xd.sdk.common.entities

/** The texts and options the agreement dialog shows, picked from an AgreementConfigV2. */
data class AgreementConfigV2Wrapper(
    val region: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val agreeAll: String?,
    val options: List<AgreementOptionConfig>?,
)
