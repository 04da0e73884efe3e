/*
 * Carries agreement version, region, prompt texts, button labels, options and sub-agreements;
 * every field is nullable, so readers must handle missing values.
 */
package com.xd.sdk.common.entities

data class AgreementConfigV2(
    val agreementVersion: String?,
    val agreementRegion: String?,
    val titleFirst: String?,
    val summaryFirst: String?,
    val promptFirst: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val agreeAll: String?,
    val options: List<AgreementOptionConfig>?,
    val agreements: List<SubAgreement>?,
)
