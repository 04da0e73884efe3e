/*
 * Holds announcement settings: a server code, a channel and an extra map. The constructor is
 * private, so configs are made only through newBuilder, whose setters each store one value and
 * return the same Builder for chaining.
 */
package com.xd.sdk.announcement.domain.model

class AnnouncementConfig private constructor(
    val serverCode: String?,
    val channel: String?,
    val extra: Map<String, Any>?
) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        private var serverCode: String? = null
        private var channel: String? = null
        private var extra: Map<String, Any>? = null

        fun setServerCode(serverCode: String?): Builder {
            this.serverCode = serverCode
            return this
        }

        fun setChannel(channel: String?): Builder {
            this.channel = channel
            return this
        }

        fun setExtra(extra: Map<String, Any>?): Builder {
            this.extra = extra
            return this
        }

        /**
         * Fields never set stay null. The Builder keeps its values, so build can be called again
         * to make more configs from the same state.
         */
        fun build(): AnnouncementConfig {
            return AnnouncementConfig(serverCode, channel, extra)
        }
    }
}
