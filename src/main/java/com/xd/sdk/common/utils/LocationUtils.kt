/*
 * Builds an XDGRegionInfo holding a country code, the source it came from and the default time
 * zone id. The device variant prefers the SIM country ISO and falls back to the system locale's
 * country; the variant without device info reads the locale only. The time zone is set in both,
 * even when no country is found.
 */
package com.xd.sdk.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.xd.sdk.common.bean.XDGRegionInfo
import java.util.Locale
import java.util.TimeZone

object LocationUtils {

    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val locationInfo = XDGRegionInfo()

        val telephonyManager = context.applicationContext
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // Without a telephony service the locale fallback is not tried, so the country stays
        // unset.
        if (telephonyManager != null) {
            val simCountry = telephonyManager.simCountryIso.takeUnless {
                it.isNullOrEmpty()
            }

            if (simCountry != null) {
                locationInfo.countryCode = simCountry
                locationInfo.locationInfoType = "sim"
            } else {
                // The first system locale can be null when the list is empty; if reading it
                // throws, the JVM default locale is used instead.
                val currentLocale: Locale? = try {
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                } catch (exception: Exception) {
                    Locale.getDefault()
                }
                if (currentLocale?.country != null) {
                    locationInfo.countryCode = currentLocale.country
                    locationInfo.locationInfoType = "locale"
                }
            }
        }
        locationInfo.timeZone = TimeZone.getDefault().id

        return locationInfo
    }

    fun getLocalLocationParamWithoutDeviceInfo(): XDGRegionInfo {
        val locationInfo = XDGRegionInfo()

        val currentLocale: Locale? = try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        } catch (exception: Exception) {
            Locale.getDefault()
        }
        if (currentLocale?.country != null) {
            locationInfo.countryCode = currentLocale.country
            locationInfo.locationInfoType = "locale"
        }

        locationInfo.timeZone = TimeZone.getDefault().id

        return locationInfo
    }
}
