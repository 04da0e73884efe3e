package com.xd.sdk.account.entity

import android.os.Parcel
import android.os.Parcelable
import com.xd.intl.common.entities.LoginEntryType

/**
 * The login types a sign-in dialog offers, in the order they were added. It travels in the
 * dialog's arguments, so it is Parcelable.
 */
class LoginEntriesConfig private constructor(val loginEntries: List<LoginEntryType>) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.createStringArrayList().orEmpty().map { LoginEntryType.valueOf(it) })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(loginEntries.map { it.name })
    }

    override fun describeContents(): Int = 0

    class Builder {
        private val entries = mutableListOf<LoginEntryType>()

        fun addLoginEntry(type: LoginEntryType): Builder = apply { entries.add(type) }

        fun build(): LoginEntriesConfig = LoginEntriesConfig(entries.toList())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginEntriesConfig> {
            override fun createFromParcel(parcel: Parcel): LoginEntriesConfig = LoginEntriesConfig(parcel)

            override fun newArray(size: Int): Array<LoginEntriesConfig?> = arrayOfNulls(size)
        }
    }
}
