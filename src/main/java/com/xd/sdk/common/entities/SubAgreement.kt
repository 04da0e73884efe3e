/*
 * A Parcelable pair of agreement type and URL, where the parcel constructor reads the two strings
 * in the order writeToParcel writes them.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class SubAgreement(val type: String?, val url: String?): Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion object itself is named CREATOR and implements the Creator, Kotlin
     * emits the static CREATOR field that Android requires.
     */
    companion object CREATOR : Parcelable.Creator<SubAgreement> {
        override fun createFromParcel(parcel: Parcel): SubAgreement {
            return SubAgreement(parcel)
        }

        override fun newArray(size: Int): Array<SubAgreement?> {
            return arrayOfNulls(size)
        }
    }
}
