package com.xd.sdk.announcement

import android.app.Activity
import android.net.Uri

import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.XDGCommon
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.WebActionCallback
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams

internal class XDAnnouncementCore private constructor() : IAnnouncementFeatures {

    companion object {
        val instance: XDAnnouncementCore by
                lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDAnnouncementCore() }
    }

    override fun openPage(
        activity: Activity,
        config: AnnouncementConfig?,
        callback: WebActionCallback?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) return
        Uri.parse(HostManager.getReplacedHost(ApiEndpoint.ANNOUNCEMENT.getByRegionType()))
            .buildUpon()
            .path(
                "r/xdsdk-ann-${XDConfigManager.getInstance().xdClientId}-${Res.lang}.html"
            )
            .appendQueryParameter(
                "xdNav",
                "0"
            )
            .appendQueryParameter("xdClose", "0")
            .appendQueryParameter("language", Res.lang)
            .appendQueryParameter("xdBgColor", "0000")
            .apply {
                config?.serverCode?.let {
                    appendQueryParameter("serverCode", it)
                }
                config?.channel?.let {
                    appendQueryParameter("channel", it)
                }
                config?.extra?.let {
                    runCatching {
                        appendQueryParameter("extra", GsonUtils.obj2Json(it))
                    }
                }
            }
            .toString()
            .let {
                WebRequest.openWebPage(
                    WebParams.newBuilder()
                        .activity(activity)
                        .url(it)
                        .build(),
                    callback
                )
            }
    }

    override fun requestUnread(
        activity: Activity,
        config: AnnouncementConfig?,
        callback: Callback<Boolean>?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            callback?.onCallback(
                false,
                XDGError.notInitError()
            )
            return
        }
        Uri.parse(HostManager.getReplacedHost(ApiEndpoint.ANNOUNCEMENT.getByRegionType()))
            .buildUpon()
            .path(
                "r/xdsdk-ann-rd-${XDConfigManager.getInstance().xdClientId}.html"
            )
            .appendQueryParameter(
                "xdNoUI",
                "1"
            )
            .apply {
                config?.serverCode?.let {
                    appendQueryParameter("serverCode", it)
                }
                config?.channel?.let {
                    appendQueryParameter("channel", it)
                }
                config?.extra?.let { hm ->
                    runCatching {
                        appendQueryParameter("extra", GsonUtils.obj2Json(hm))
                    }
                }
            }
            .toString()
            .let {
                WebRequest.openWebPage(
                    WebParams.newBuilder()
                        .activity(activity)
                        .url(it)
                        .build()
                ) { code, map ->
                    when (code) {
                        0 -> {
                            (map?.get("hasRedDot") as? Boolean)?.let {
                                callback?.onCallback(
                                    it,
                                    null
                                )
                            } ?: (map?.get("reason") as? String)?.let {
                                callback?.onCallback(
                                    false,
                                    XDGError(
                                        60001,
                                        "公告红点请求被中断：$it",
                                    ),
                                )
                            } ?: run {
                                callback?.onCallback(
                                    false,
                                    XDGError(
                                        60001,
                                        "公告红点请求未返回有效结果",
                                    ),
                                )
                            }
                        }
                    }
                }
            }


    }
}
