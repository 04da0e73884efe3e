// Stand-in for the maker's SDK 4 share check; answers as a device where the vendor's app is installed.
package com.taptap.sdk.share.utils

import android.app.Activity

object TapTapShareUtil {
    fun checkTapTapInstall(activity: Activity) = true
}
