/*
 * Opens the TapTap review tab for an app id and picks the CN or global route from the region flag
 * in XDConfigManager. openReview first builds a client-scheme URI and launches it with
 * ACTION_VIEW. It builds and launches the web fallback URL only if that launch throws. Both
 * attempts go through tryOpenUri, which catches any Throwable and logs it through a per-attempt
 * callback, so openReview never throws from a failed launch.
 */
package com.xd.sdk.taptap

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

/**
 * 打开 TapTap 游戏详情评论页。
 *
 * 从配置中获取当前区域类型，再决定跳转到 CN 还是国际版客户端。
 */
object XDTapReview {
    /** 客户端 scheme + 网页 fallback。 */
    private data class ReviewRoute(
        val clientUri: String,
        val webFallbackUrl: String
    )

    private val CN_REVIEW_ROUTE = ReviewRoute(
        clientUri = "taptap://taptap.com",
        webFallbackUrl = "https://tap.cn/5d1NGyET"
    )

    private val GLOBAL_REVIEW_ROUTE = ReviewRoute(
        clientUri = "tapglobal://taptap.tw",
        webFallbackUrl = "https://tap.io/GNYwFaZr"
    )

    /**
     * 打开评论页：优先客户端，失败时回退到网页。
     */
    @JvmStatic
    fun openReview(context: Context, appId: String?) {
        // appId 无效时，跳转评论页没有意义，直接返回
        if (appId.isNullOrEmpty()) {
            XDLogger.e("[TapTapReview] openReview failed, appId is null or empty")
            return
        }

        // 按区域选择 client 与 web fallback
        val isCnRegion = XDConfigManager.getInstance().isRegionTypeCN()
        val route = getReviewRoute(isCnRegion)

        // 优先尝试跳转 TapTap 客户端评论页；
        // 若无可用客户端或跳转异常，再走 fallback 网页流程。
        if (tryOpenReviewClient(context, appId, route)) {
            // Returning here stops the web page from opening as well when the client launch has
            // succeeded.
            return
        }

        /**
         * The Boolean result is ignored: if the fallback also fails, the failure is only logged at
         * error level.
         */
        tryOpenReviewWebPage(context, appId, route)
    }

    private fun getReviewRoute(isCnRegion: Boolean): ReviewRoute {
        return if (isCnRegion) CN_REVIEW_ROUTE else GLOBAL_REVIEW_ROUTE
    }

    private fun tryOpenReviewClient(
        context: Context,
        appId: String,
        route: ReviewRoute
    ): Boolean {
        return tryOpenUri(
            context = context,
            uri = buildReviewUri(appId, route),
            onFailure = { t -> XDLogger.i("[TapTapReview] open client failed: ${t.message}") }
        )
    }

    private fun tryOpenReviewWebPage(
        context: Context,
        appId: String,
        route: ReviewRoute
    ): Boolean {
        return tryOpenUri(
            context = context,
            uri = buildReviewWebUri(appId, route),
            onFailure = { t -> XDLogger.e("[TapTapReview] open web fallback failed: ${t.message}") }
        )
    }

    /**
     * 根据区域构建评论页客户端 URI。
     *
     * 示例（CN）：taptap://taptap.com/app?tab_name=review&app_id=${appId}。
     *
     * @param appId TapTap AppID
     * @return Uri 用于 `ACTION_VIEW`
     */
    private fun buildReviewUri(appId: String, route: ReviewRoute): Uri {
        // Path and query values are percent-encoded by the builder, so an appId containing & or =
        // stays inside the app_id parameter and cannot add extra parameters.
        return Uri.parse(route.clientUri)
            .buildUpon()
            .appendPath("app")
            .appendQueryParameter("tab_name", "review")
            .appendQueryParameter("app_id", appId)
            .build()
    }

    /**
     * 根据区域构建网页 fallback URL。
     *
     * 说明：appId 通过 `subc1` 参数传递。
     *
     * @param appId TapTap AppID
     * @return Uri 网页入口地址
     */
    private fun buildReviewWebUri(appId: String, route: ReviewRoute): Uri {
        // The fallback URL keeps its own path, and subc1 is appended as an extra query parameter.
        return Uri.parse(route.webFallbackUrl)
            .buildUpon()
            .appendQueryParameter("subc1", appId)
            .build()
    }

    /** 根据目标 URI 构造启动 Activity 所需 Intent。 */
    private fun buildViewIntent(uri: Uri): Intent {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the Context is not an Activity,
        // for example an application context.
        return Intent(Intent.ACTION_VIEW, uri).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
    }

    private fun tryOpenUri(
        context: Context,
        uri: Uri,
        onFailure: (Throwable) -> Unit
    ): Boolean {
        return try {
            context.startActivity(buildViewIntent(uri))
            true
        } catch (t: Throwable) {
            onFailure(t)
            false
        }
    }
}
