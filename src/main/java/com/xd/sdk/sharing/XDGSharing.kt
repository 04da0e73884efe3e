package com.xd.sdk.sharing

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

object XDGSharing {

    /**
     * Check whether a specific share platform app is installed.
     *
     * @param activity source activity.
     * @param sharePlatformType platform type.
     * @return true if app is installed.
     */
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean =
        ShareInternalUtility.isAppInstalled(activity, sharePlatformType)

    /**
     * Share content to target platform.
     *
     * @param activity source activity.
     * @param param share param built by BUILDER pattern.
     * @param callback share callback.
     */
    @JvmStatic
    fun share(
        activity: Activity?,
        param: ISharePlatformParam,
        callback: XDGShareCallback?
    ) {
        // Nothing reaches ShareManager before init. The callback gets code -4; with a null
        // callback the caller gets no signal at all.
        if (!XDGCommon.isInitialized()) {
            callback?.onFailed(-4, "SDK has not been initialized yet. Please initialize it first.")
            return
        }
        // Activity and callback are passed on as given, including null.
        ShareManager.instance.share(activity, param, callback)
    }
}
