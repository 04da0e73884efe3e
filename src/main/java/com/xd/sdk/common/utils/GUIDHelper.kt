package com.xd.sdk.common.utils

import android.content.Context
import com.xd.sdk.core.utils.SP
import java.util.UUID

/** A device id made once per client id and kept; null until init has run. */
object GUIDHelper {
    private const val SP_NAME = "xd_guid"
    private var uid: String? = null

    fun init(context: Context, clientId: String) {
        val sp = SP.getSP(SP_NAME)
        uid = sp.getString(clientId, "").takeUnless { it.isNullOrEmpty() }
            ?: UUID.randomUUID().toString().also { sp.putString(clientId, it) }
    }

    fun getUID(): String? = uid
}
