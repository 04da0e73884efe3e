/*
 * Wraps an XDConfig, and its internal constructor limits creation to this module.
 */
package com.xd.sdk.common.entities

import com.xd.intl.common.XDConfig

data class UploadConfigWrapper internal constructor(
    val xdConfig: XDConfig
)
