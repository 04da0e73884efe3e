package com.xd.sdk.sharing.base

/**
 * The share platforms. [type] is the number the engine and web pages pass for a platform.
 */
enum class SharePlatformType(val type: Int) {
    Facebook(0),
    Twitter(1),
    WeChat(2),
    QQ(3),
    Weibo(4),
    Line(5),
    TapTap(6),
    DouYin(7),
    XHS(8),
    Instagram(9),
    TikTok(10),
    KuaiShou(11)
}
