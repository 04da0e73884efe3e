/*
 * Reads device and app facts, each with a fallback such as "" or 0 in place of a failure or
 * missing value; getTotalRAM needs LifeUtil to hold the Application first.
 */
package com.xd.sdk.core.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.security.MessageDigest
import java.util.Locale

/** Facts about the device and the app that go with each request. */
object DeviceUtils {
    @JvmStatic
    fun getPackageVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    /**
     * Any failure while reading the package gives 0.
     */
    @JvmStatic
    fun getPackageVersionCode(context: Context): Long =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode }.getOrDefault(0L)

    /** SHA-1 of the first signing certificate, in hex, or "" when there is none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getPackageSignature(context: Context): String = runCatching {
        // A null or empty signature list throws here, and runCatching turns that into "".
        val signatures = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        // Each byte gives two lowercase hex digits, so the 20-byte SHA-1 becomes 40 characters.
        val digest = MessageDigest.getInstance("SHA-1").digest(signatures!![0].toByteArray())
        digest.joinToString("") { "%02x".format(it) }
    }.getOrDefault("")

    /**
     * The first locale of the configuration's list; its country may be empty.
     */
    @JvmStatic
    fun getCountry(context: Context): String = context.resources.configuration.locales[0].country ?: ""

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Width and height in pixels, as "1080_2400". */
    @JvmStatic
    fun getScreenResolution(context: Context): String =
        context.resources.displayMetrics.let { "${it.widthPixels}_${it.heightPixels}" }

    /**
     * The device's most preferred ABI, such as arm64-v8a.
     */
    @JvmStatic
    fun getCpuInfo(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    /** Total memory in bytes, as text. */
    @JvmStatic
    fun getTotalRAM(): String {
        // If the activity service is not available, memoryInfo stays unfilled and totalMem reads
        // 0, giving "0".
        val memoryInfo = ActivityManager.MemoryInfo()
        (LifeUtil.getApp().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem.toString()
    }

    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getDeviceName(): String = Build.BRAND ?: ""

    /**
     * Null when the telephony service is missing.
     */
    @JvmStatic
    fun getCarrier(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    /**
     * The MCC and MNC of the registered network as one string of digits.
     */
    @JvmStatic
    fun getMobileNetworkCode(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperator
}
