/*
 * Builds an XDGRegionInfo with a country code and time zone from local settings. The full variant
 * tries the SIM country first and falls back to the system locale, recording the source used in
 * locationInfoType. The other variant reads only the locale. Both always set timeZone from the
 * default time zone.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager

import androidx.core.os.ConfigurationCompat

import com.xd.sdk.common.bean.XDGRegionInfo

import java.util.Locale
import java.util.TimeZone

object LocationUtils {

    /**
     * 获取位置参数，包括countryCode和timezone
     *
     * countryCode通过sim卡、本地语言获取
     */
    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val regionInfo = XDGRegionInfo()
        val telephonyManager =
            context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Without a telephony service, no country is set, not even from the locale; only timeZone
        // is filled.
        if (telephonyManager != null) {
            // An empty SIM ISO code counts as missing, so the locale fallback runs.
            val countryCodeFromSim = telephonyManager.simCountryIso?.takeIf { it.isNotEmpty() }
            countryCodeFromSim?.let { code ->
                regionInfo.countryCode = code
                regionInfo.locationInfoType = "sim"
            } ?: run {
                val locale: Locale? = try {
                    // Reads the first system locale rather than the app's; if the lookup throws,
                    // the JVM default locale is used.
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
                } catch (e: Exception) {
                    Locale.getDefault()
                }
                locale?.country?.also { country ->
                    regionInfo.countryCode = country
                    regionInfo.locationInfoType = "locale"
                }
            }
        }
        regionInfo.timeZone = TimeZone.getDefault().id
        return regionInfo
    }

    /**
     * 从本地信息中获取区域参数，但是排除设备相关的信息
     */
    fun getLocalLocationParamWithoutDeviceInfo(context: Context): XDGRegionInfo {
        val regionInfo = XDGRegionInfo()
        val locale: Locale? = try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        } catch (e: Exception) {
            Locale.getDefault()
        }
        locale?.country?.also { country ->
            regionInfo.countryCode = country
            regionInfo.locationInfoType = "locale"
        }
        // The time zone is set even when no country code was found.
        regionInfo.timeZone = TimeZone.getDefault().id
        return regionInfo
    }
}
