package com.xd.sdk.common.bean

/**
 * Where the user is: a country code, the source it came from ("ip", "sim" or "locale") and the
 * time zone. The IP lookup answers with these fields.
 */
class XDGRegionInfo {
    var countryCode: String = ""
    var locationInfoType: String = ""
    var timeZone: String = ""

    override fun toString(): String =
        "XDGRegionInfo(countryCode='$countryCode', locationInfoType='$locationInfoType', timeZone='$timeZone')"
}
