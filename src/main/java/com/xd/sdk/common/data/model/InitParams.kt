/*
 * Collects initialization settings through a chained builder and turns them into an immutable
 * parameter object whose constructor is private. Callers get a Builder from newBuilder(), call any
 * setters in any order, then call build(). Language and DB properties stay nullable, while channel
 * name and game phase are always non-null in the result.
 */
package com.xd.sdk.common.data.model

import org.json.JSONObject

class InitParams private constructor(
    val lang: Int?,
    val channelName: String,
    val packageType: PackageType,
    val gamePhase: String,
    val dbProperties: JSONObject?
) {
    companion object {
        @JvmStatic
        fun newBuilder() = InitParams.Builder()
    }

    class Builder {
        private var lang: Int? = null
        private var channelName: String? = ""
        /**
         * Stays Normal unless setPackageType is called.
         */
        private var packageType = PackageType.Normal
        private var gamePhase: String? = ""
        private var dbProperties: JSONObject? = null

        fun setLanguage(lang: Int): Builder {
            this.lang = lang
            return this
        }

        fun setChannelName(channelName: String?): Builder {
            this.channelName = channelName
            return this
        }

        fun setPackageType(packageType: PackageType): Builder {
            this.packageType = packageType
            return this
        }

        fun setGamePhase(gamePhase: String?): Builder {
            this.gamePhase = gamePhase
            return this
        }

        fun setDBProperties(dbProperties: JSONObject?): Builder {
            this.dbProperties = dbProperties
            return this
        }

        /**
         * Each call makes a new InitParams from the builder's current state, turning a null
         * channel name or game phase (set through the nullable setters) into an empty string.
         */
        fun build() = InitParams(
            lang = lang,
            channelName = channelName ?: "",
            packageType = packageType,
            gamePhase = gamePhase ?: "",
            dbProperties = dbProperties
        )
    }
}
