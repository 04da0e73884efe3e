/*
 * Reports the host screen's orientation and its system-bar and display-cutout insets for the
 * "getScreenInfo" bridge call, converting the insets with UIUtils.px2dp. These values come from
 * the decor view of the activity's window. If there is no activity, window or decor view, or the
 * view has no root insets, it still answers with success, using fallback values instead. The
 * incoming data string is not read.
 */
package com.xd.sdk.web.function

import android.app.Activity
import android.content.res.Configuration
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.web.function.ScreenInfoData

internal class GetScreenInfoWebFunction: IWebFunction {
    override fun getName(): String = "getScreenInfo"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        val activity: Activity? = webView.providerActivity()
        val window = activity?.window
        val decorView = window?.decorView
        if (decorView != null) {
            // Encodes orientation as 1 for landscape and 0 for every other configuration,
            // including an undefined one.
            val isLandscape = if (decorView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
            // Null when the decor view is not attached to a window yet; that case falls through to
            // the fallback reply.
            val windowInsets = ViewCompat.getRootWindowInsets(decorView)
            if (windowInsets != null) {
                val inset =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                callbackFunction.callback(
                    WebBridgeResponse.Success(
                        data = ScreenInfoData(
                            orientation = isLandscape,
                            top = UIUtils.px2dp(inset.top),
                            left = UIUtils.px2dp(inset.left),
                            right = UIUtils.px2dp(inset.right),
                            bottom = UIUtils.px2dp(inset.bottom)
                        )
                    )
                )
                // Returning here keeps the fallback reply below from also being sent.
                return
            }
        }
        // Fallback values: orientation 1 (landscape) with all insets set to zero.
        callbackFunction.callback(
            WebBridgeResponse.Success(
                data = ScreenInfoData(
                    orientation = 1,
                    top = 0,
                    left = 0,
                    right = 0,
                    bottom = 0
                )
            )
        )
    }
}
