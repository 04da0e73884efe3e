package com.xd.sdk.common.utils

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import com.xd.intl.common.base.Lang
import java.util.Locale

/**
 * The SDK's language and its resources by name. lang is a locale string such as "en_US"; Lang
 * maps it to and from the language ids the game passes.
 */
object Res {
    @JvmStatic
    var lang: String = localeOf(Lang.AUTO)
        private set

    /** Lang.AUTO follows the device's language; any unknown id falls back to English. */
    @JvmStatic
    fun init(langType: Int) {
        lang = localeOf(langType)
    }

    private fun localeOf(langType: Int): String =
        if (langType == Lang.AUTO) {
            val device = Locale.getDefault()
            Lang.langDefToLocale(Lang.getLangType("${device.language}_${device.country}"))
        } else {
            Lang.langDefToLocale(langType)
        }

    /** A context whose resources answer in the SDK's language. */
    @JvmStatic
    fun wrapInLocalizedContext(context: Context?): Context? {
        if (context == null) return null
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Lang.createLocale(Lang.getLangType(lang)))
        return context.createConfigurationContext(configuration)
    }

    /**
     * The string resource of that name in the SDK's language, formatted with the arguments, or ""
     * when there is none.
     */
    @JvmStatic
    fun getStringValue(context: Context?, name: String, vararg formatArgs: Any?): String {
        val localized = wrapInLocalizedContext(context) ?: return ""
        val id = localized.resources.getIdentifier(name, "string", localized.packageName)
        return if (id == 0) "" else if (formatArgs.isEmpty()) localized.getString(id) else localized.getString(id, *formatArgs)
    }

    @JvmStatic
    fun getLayoutId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "layout", context.packageName)

    @JvmStatic
    fun getViewId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "id", context.packageName)

    @JvmStatic
    fun dip(context: Context, value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

fun Context.getStringValue(name: String): String = Res.getStringValue(this, name)
