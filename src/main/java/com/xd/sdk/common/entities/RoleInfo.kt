/*
 * Holds optional player-role details and passes them between Android components as a Parcelable.
 * Callers fill a Builder with chained setters, and build() copies the values into the immutable
 * object through the private constructor. The Parcel constructor and writeToParcel must handle the
 * five fields in the same order: roleId, roleName, roleLevel, serverId, extra. A Parcel stores no
 * field names, so that order is the only link between writer and reader.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * 角色信息类。
 * 包含当前玩家角色相关信息。
 */
class RoleInfo private constructor(
    val roleId: String?,
    val roleName: String?,
    val roleLevel: Int,
    val serverId: String?,
    val extra: String?
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. Moving either side would shift values into
     * the wrong fields, or read an Int where a String was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeInt(roleLevel)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 返回Builder用来生成新的对象。
         * 所有角色信息类中的字段都是选填项。
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        internal var roleId: String? = null
        internal var roleName: String? = null
        /**
         * Defaults to 0 when setRoleLevel is never called, so an unset level cannot be told apart
         * from an explicit 0.
         */
        internal var roleLevel: Int = 0
        internal var serverId: String? = null
        internal var extra: String? = null

        /**
         * 角色 ID，选填项。
         */
        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        /**
         * 角色名称，选填项。
         */
        fun setRoleName(roleName: String?): Builder {
            this.roleName = roleName
            return this
        }

        /**
         * 角色等级，选填项。
         */
        fun setRoleLevel(roleLevel: Int): Builder {
            this.roleLevel = roleLevel
            return this
        }

        /**
         * 服务器ID，选填项。
         */
        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        /**
         * 额外参数，选填项。
         */
        fun setExtra(extra: String?): Builder {
            this.extra = extra
            return this
        }

        /**
         * @return 新生成的对象。
         */
        fun build(): RoleInfo = RoleInfo(roleId, roleName, roleLevel, serverId, extra)
    }
}
