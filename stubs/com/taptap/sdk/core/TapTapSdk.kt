// Stand-in for the maker's SDK 4 core (start-up settings, init, language). Only the members the
// tree calls. Init keeps the settings and starts the device-id service (a tdid made once).
package com.taptap.sdk.core

import android.content.Context
import android.util.Log
import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.servicemanager.ServiceManager
import org.json.JSONObject
import java.util.UUID

interface TapTapSdkBaseOptions

enum class TapTapLanguage { AUTO, DE, EN, ES, FR, ID, JA, KO, PT, RU, TH, TR, VI, ZH_HANS, ZH_HANT }

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    val gameVersion: String,
    val enableLog: Boolean,
    val preferredLanguage: TapTapLanguage
)

class TapTapEventOptions private constructor(val channel: String?, val enabled: Boolean, val properties: JSONObject?) :
    TapTapSdkBaseOptions {
    class Builder {
        private var channel: String? = null
        private var enabled = true
        private var properties: JSONObject? = null
        fun channel(channel: String?) = apply { this.channel = channel }
        fun enableTapTapEvent(enabled: Boolean) = apply { this.enabled = enabled }
        /**
         * This setter and the next three ignore their argument and return the builder, so build()
         * keeps only channel, enabled and properties.
         */
        fun overrideBuiltInParameters(override: Boolean) = this
        fun autoIAPEventEnabled(enabled: Boolean) = this
        fun setOaidCert(cert: String?) = this
        fun disableReflectionOAID(disable: Boolean) = this
        fun properties(properties: JSONObject) = apply { this.properties = properties }
        fun build() = TapTapEventOptions(channel, enabled, properties)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

object TapTapSdk {
    private val tdid by lazy { UUID.randomUUID().toString() }
    @Volatile
    private var language = TapTapLanguage.AUTO

    fun init(context: Context, options: TapTapSdkOptions, vararg moduleOptions: TapTapSdkBaseOptions) {
        language = options.preferredLanguage
        Log.i("TapTapSdk", "init clientId=${options.clientId} region=${options.region} modules=${moduleOptions.size}")
        ServiceManager.register(GidService::class.java, object : GidService {
            // Answers at once, on the caller's thread, with one per-process tdid.
            override fun registerTdidCallback(callback: GidService.TdidCallback) = callback.onTdidUpdated(tdid)
        })
    }

    fun setPreferredLanguage(language: TapTapLanguage) {
        this.language = language
    }
}
