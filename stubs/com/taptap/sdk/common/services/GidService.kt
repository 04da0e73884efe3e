// Stand-in for the maker's SDK 4 device-id service interface.
package com.taptap.sdk.common.services

interface GidService {
    interface TdidCallback {
        fun onTdidUpdated(tdid: String)
    }

    fun registerTdidCallback(callback: TdidCallback)
}
