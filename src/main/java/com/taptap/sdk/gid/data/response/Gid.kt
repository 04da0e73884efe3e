/*
 * Serializable id holder; updatedAt is transient, so decoding sets it to the current time.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Gid constructor(
    val id: String,
    @Transient
    val updatedAt: Long = System.currentTimeMillis()
)
