/*
 * Public entry point for sharing. It checks whether a target platform's app is installed and hands
 * share requests to the ShareManager singleton. Sharing requires XDGSDK to be initialized first.
 */
package com.xd.sharing.mix

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

object XDGSharing {

    /**
     * 是否安装应用
     * @param activity Activity
     * @param sharePlatformType 分享到哪个平台 [SharePlatformType]
     * @return 是否安装
     */
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        return ShareInternalUtility.isAppInstalled(activity, sharePlatformType)
    }

    /**
     * 分享到指定平台
     * @param activity Activity
     * @param param 分享参数 [ISharePlatformParam]
     * @param shareCallback 分享回调 [XDGShareCallback]
     */
    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, shareCallback: XDGShareCallback?) {
        // This check runs before the activity or param is looked at. Without initialization the
        // callback gets -4 with a message, and ShareManager is never called, even when the
        // activity is null.
        if (!XDGCommon.isInitialized()) {
            shareCallback?.onFailed(-4, "SDK has not been initialized yet. Please initialize it first.")
            return
        }
        ShareManager.instance.share(activity, param, shareCallback)
    }
}
