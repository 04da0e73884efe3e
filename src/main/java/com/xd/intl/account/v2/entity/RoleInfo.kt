/*
 * Holds role identifiers and an extra string, built through Builder and passed between Android
 * components as a Parcelable. Builder setters chain and accept null. build copies the current
 * values into a RoleInfo whose fields are read-only, so later Builder changes don't affect it.
 * Writing to and reading from a Parcel use the same field order, which CREATOR relies on to
 * rebuild instances.
 */
package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable

class RoleInfo : Parcelable {

    val roleId: String?
    val roleName: String?
    val serverId: String?
    val extra: String?

    private constructor(builder: Builder) {
        roleId = builder.roleId
        roleName = builder.roleName
        serverId = builder.serverId
        extra = builder.extra
    }

    /**
     * Keep this order identical to the Parcel constructor, because strings are read back by
     * position and reordering either side would shift values between fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        roleId = parcel.readString()
        roleName = parcel.readString()
        serverId = parcel.readString()
        extra = parcel.readString()
    }

    class Builder {
        internal var roleId: String? = null
        internal var roleName: String? = null
        internal var serverId: String? = null
        internal var extra: String? = null

        fun build(): RoleInfo {
            return RoleInfo(this)
        }

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setRoleName(roleName: String?): Builder {
            this.roleName = roleName
            return this
        }

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        fun setExtra(extra: String?): Builder {
            this.extra = extra
            return this
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoleInfo> = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(source: Parcel): RoleInfo {
                return RoleInfo(source)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
