package com.xd.sdk.account.utils

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.account.R

/**
 * Looks login entry types up by code or name and builds the sign-in buttons of the login dialog.
 */
object LoginEntriesHelper {

    /** The entry type with this code; null when no entry has it. */
    @JvmStatic
    fun getLoginEntryTypeByType(type: Int): LoginEntryType? = LoginEntryType.values().firstOrNull { it.type == type }

    /** The entry type with this name, ignoring case; DEFAULT when none has it. */
    @JvmStatic
    fun getLoginEntryTypeByName(name: String?): LoginEntryType = LoginEntryType.getLoginEntryTypeByName(name)

    /** A small button in the row of other sign-in types. */
    @JvmStatic
    fun createLoginHorView(context: Context?, type: LoginEntryType, onClick: View.OnClickListener): View =
        (LayoutInflater.from(context).inflate(R.layout.xd_acc_item_login_hor, null) as TextView).apply {
            text = type.getName()
            setOnClickListener(onClick)
        }

    /** A full-width "sign in with" button; the recommended one is set in bold. */
    @JvmStatic
    fun createLoginVerView(context: Context?, type: LoginEntryType, recommended: Boolean, onClick: View.OnClickListener): View =
        (LayoutInflater.from(context).inflate(R.layout.xd_acc_item_login_ver, null) as TextView).apply {
            text = context?.getString(R.string.xd_acc_sign_in_with, type.getName())
            if (recommended) setTypeface(typeface, Typeface.BOLD)
            setOnClickListener(onClick)
        }
}
