package com.xd.sdk.common.net.config

import com.xd.intl.common.base.RegionType
import com.xd.intl.common.utils.XDConfigManager

/**
 * The SDK's hosts and pages, one for CN and one for the global region. The hosts are
 * placeholders: HostManager.addReplacedHostPair points them at a real server.
 */
enum class ApiEndpoint(private val cn: String, private val global: String) {
    MAJOR("https://sdk-api-cn.example", "https://sdk-api.example"),
    BACKUP("https://sdk-api-backup-cn.example", "https://sdk-api-backup.example"),
    IP_LOOKUP("https://ip-lookup.example", "https://ip-lookup.example"),
    TAPDB("https://tapdb.example", "https://tapdb.example"),
    ANNOUNCEMENT("https://announcement-cn.example", "https://announcement.example"),
    USER_DASHBOARD("https://user-dashboard-cn.example", "https://user-dashboard.example"),
    LOGIN("https://login-cn.example", "https://login.example"),
    WEB_PAY("https://web-pay-cn.example", "https://web-pay.example"),
    REDIRECT_URI("https://login-cn.example/callback", "https://login.example/callback");

    fun getByRegionType(): String =
        getByRegionType(if (XDConfigManager.getInstance().isRegionTypeCN) RegionType.CN else RegionType.Global)

    fun getByRegionType(type: RegionType): String = if (type == RegionType.CN) cn else global
}
