package com.xd.sdk.common.entities

/** The server's notice that blocks an operation (error code 40040). */
data class NetBlockTips(
    val title: String?,
    val content: String?,
    val positiveButton: String?,
)
