package com.xd.sdk.common.entities

/** One tick box of the agreement dialog; isSelected follows the user's choice. */
data class AgreementOptionConfig(
    var isSelected: Boolean,
    val text: String?,
    val name: String?,
)
