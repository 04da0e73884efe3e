/*
 * Gson-mapped holder whose appId comes from the JSON key app_id_android.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class XhsConfig(
     @SerializedName("app_id_android")
     val appId: String?
)
