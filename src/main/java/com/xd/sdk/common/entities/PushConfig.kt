/*
 * Holds the channel name Gson reads from "channel_name"; null when absent.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class PushConfig(
    @SerializedName("channel_name") val channelName: String? = null,
)
